/*
 * A level number with its list of WishCollegeDataItem entries.
 */
package com.mivivel.wish.model;

import java.util.List;

public class WishBatchDataItem {
	public int level;
	public List<WishCollegeDataItem> university;

}
