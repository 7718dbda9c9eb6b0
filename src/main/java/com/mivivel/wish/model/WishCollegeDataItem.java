/*
 * A university id, an index and a dispensing flag with its list of majors.
 */
package com.mivivel.wish.model;

import java.util.List;

public class WishCollegeDataItem {
	public boolean obeyDispensing;
	public List<WishMajorDataItem> major;
	public String universityId;
	public int index;
}
