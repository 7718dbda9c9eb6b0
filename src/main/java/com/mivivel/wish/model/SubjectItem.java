/*
 * A subject name paired with an int type code.
 */
package com.mivivel.wish.model;

public class SubjectItem {
	public String subject;
	public int type;
}
