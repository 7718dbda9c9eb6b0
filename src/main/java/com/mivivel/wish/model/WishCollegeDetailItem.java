/*
 * One record keyed by an int year; every field other than year is a String.
 */
package com.mivivel.wish.model;

public class WishCollegeDetailItem {
	public String id;
	public int year;
	public String luqushu;
	public String picixian;
	public String zuidifen;
	public String zuigaofen;
	public String zuidixiancha;
	public String zuigaoxiancha;
	public String luquzhiyuan;
}
