/*
 * One score labeled by a type string, paired with its maximum.
 */
package com.mivivel.wish.model;

public class ScoresBean {
	public String type;
	public int score;
	public int maxScore;
}
