/*
 * A total count beside a list of WishCollegeItem entries; the total is not derived from the list.
 */
package com.mivivel.wish.model;

import java.util.List;

public class WishCollegeInfo {
	public int total;
	public List<WishCollegeItem> list;
}
