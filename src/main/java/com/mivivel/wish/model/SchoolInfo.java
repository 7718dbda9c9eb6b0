/*
 * Wraps a list of SchoolItem entries in a public ArrayList field.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

public class SchoolInfo {
	public ArrayList<SchoolItem> schools;
}
