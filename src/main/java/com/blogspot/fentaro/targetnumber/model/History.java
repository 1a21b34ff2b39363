/*
 * Mutable, serializable record of one step: two operand values and their indices, an action, a
 * result and flags; reset returns every field to its initial value.
 */
package com.blogspot.fentaro.targetnumber.model;

import java.io.Serializable;

public class History implements Serializable {
	private static final long serialVersionUID = 2434650171233753754L;
	public Integer n1, n2, i1, i2, action, result;
	public boolean done, fail, rselected;
	public boolean renable = true;
	public void reset() {
		n1 = n2 = action = result = null;
		done = fail = rselected = false;
		renable = true;
		i1 = i2 = null;
	}
}
