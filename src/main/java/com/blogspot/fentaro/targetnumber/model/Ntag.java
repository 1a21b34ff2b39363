/*
 * Serializable pair of an index and a value, both set by the constructor.
 */
package com.blogspot.fentaro.targetnumber.model;

import java.io.Serializable;

public class Ntag implements Serializable {
	private static final long serialVersionUID = 4207926485742135621L;
	public int i, val;
	public Ntag(int index, int value) {
		i = index;
		val = value;
	}
}
