/*
 * Holds a name, an Integer, a BigInteger and four string arrays behind getters; nothing in the
 * class writes these fields, so each getter returns null until they are filled from outside it.
 */
package com.blogspot.fentaro.targetnumber.model;

import java.math.BigInteger;

@SuppressWarnings("unused")
public class PerApp {
	private java.lang.String [] big;
	private String n;
	private Integer r;
	private java.lang.String [] el;
	private BigInteger c;
	private java.lang.String [] ma;
	private String [] ba;
	
	public java.lang.String [] getBa() {
		return ba;
	}
	public java.lang.String [] getBig() {
		return big;
	}
	public BigInteger getC() {
		return c;
	}
	public java.lang.String [] getEl() {
		return el;
	}
	public java.lang.String [] getMa() {
		return ma;
	}
	public java.lang.String getN() {
		return n;
	}
	public java.lang.Integer getR() {
		return r;
	}
}
