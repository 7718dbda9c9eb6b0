/*
 * Wraps a name string given at construction; the field stays public and can be reassigned.
 */
package com.mivivel.wish.model;

public class RowTitle {
	public String name;
	public RowTitle(String n){
		name = n;
	}
}
