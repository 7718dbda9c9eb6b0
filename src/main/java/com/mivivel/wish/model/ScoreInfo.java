/*
 * Wraps a single UserScore under the field name reportCard.
 */
package com.mivivel.wish.model;

public class ScoreInfo {
	public UserScore reportCard;
}
