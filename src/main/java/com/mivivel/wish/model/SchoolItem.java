/*
 * A school's code, id and name, all kept as Strings.
 */
package com.mivivel.wish.model;

public class SchoolItem {
	public String code;
	public String id;
	public String name;
}
