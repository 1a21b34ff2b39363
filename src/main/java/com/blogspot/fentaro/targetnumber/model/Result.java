/*
 * Holds strings, string arrays, a Long and an array of PerApp entries behind getters; setV is the
 * only writer in the class, so every other getter returns null until the fields are filled from
 * outside it.
 */
package com.blogspot.fentaro.targetnumber.model;

@SuppressWarnings("unused")
public class Result {


	private java.lang.String [] big;
	private java.lang.String [] ba;
	private java.lang.String bi;
	private java.lang.String [] el;
	private java.lang.String [] ma;
	private java.lang.String bu;
	private java.lang.Long v;
	private PerApp [] pa;
	
	public java.lang.String [] getBa() {
		return ba;
	}
	public java.lang.String getBi() {
		return bi;
	}
	public java.lang.String [] getBig() {
		return big;
	}
	public java.lang.String getBu() {
		return bu;
	}
	public java.lang.String [] getEl() {
		return el;
	}
	public java.lang.String [] getMa() {
		return ma;
	}
	
	public PerApp[] getPa() {
		return pa;
	}
	
	public java.lang.Long getV() {
		return v;
	}
	public void setV(java.lang.Long v) {
		this.v = v;
	}	
}
