/*
 * Pairs a count with a list of Operation values.
 */
package com.blogspot.fentaro.targetnumber.model;

import java.util.ArrayList;

public class WrapOps {
	public int count;
	public ArrayList<Operation> operations;
}
