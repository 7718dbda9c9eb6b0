/*
 * Pairs a score with its maximum, each a ScoreBean of six ints.
 */
package com.mivivel.wish.model;

public class TestResultInfo {
	public ScoreBean score;
	public ScoreBean maxScore;
}
