/*
 * Groups yearly records in luqu with membership and project details.
 */
package com.mivivel.wish.model;

import java.util.List;

public class WishCollegeDetailInfo {
	public List<WishCollegeDetailItem> luqu;
	public PermissionItem membership;
	public ProjectItem project;
}
