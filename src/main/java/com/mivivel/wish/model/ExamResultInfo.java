/*
 * Carries a complete flag together with score and maxScore, both ScoreBean values.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 北森职场测评分数结果
 */

public class ExamResultInfo {

    public boolean complete;
    public ScoreBean score;
    public ScoreBean maxScore;
}
