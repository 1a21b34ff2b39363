package com.blogspot.fentaro.targetnumber.model;

import app.util.AppUtils;

public class Operation {
	public int a;
	public int b;
	public int x;
	public int r;
	public Operation(int a, int b, int x, int r) {
		this.a = a;
		this.b = b;
		this.x = x;
		this.r = r;
	}
	/**
	 * Two instances of Operation are equal if result is equal
	 * and either (first operand is equal and second operand is equal)
	 * or (first and second operands are exchanged).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Operation)) {
			return false;
		}
		Operation op = (Operation) o;

		return r == op.r && ((a == op.a && b == op.b)
				|| (b == op.a && a == op.b));
	}
	/**
	 * Adding a and b makes swapped operands hash alike, as equals requires.
	 */
	@Override
	public int hashCode() {
		return r * 31 + a + b;
	}
	@Override
	public String toString() {
		// Yields no text when r equals either operand.
		if (r == a || r == b) {
			return "";
		}
		StringBuilder res = new StringBuilder();
		// Larger operand first: a=3, b=8, r=11 prints 8, the symbol for x, 3, then " = 11".
		res.append(a < b ? b : a).append(
				AppUtils.getOperatorSymbol(x)).append(
								a < b ? a : b).append(" = ").append(r).append("\n");
		return res.toString();
		
	}
}
