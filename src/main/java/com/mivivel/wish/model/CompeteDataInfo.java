/*
 * Carries a set of competition figures as private fields behind getters and setters: four int
 * values (equal, high, advantage, direct), a double score, an int totalScore and a rank flag.
 * Nothing here computes or checks these values; they are only stored and returned.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 竞争度信息
 */

public class CompeteDataInfo {

    private int equal;
    private int high;
    private int advantage;
    private int direct;
    /**
     * score is a double while totalScore is an int, so a fractional score can sit beside a
     * whole-number total.
     */
    private double score;
    private int totalScore;
    // 是否有排名
    private boolean rank;

    /**
     * The boolean getter uses the is- prefix, following bean naming for booleans.
     */
    public boolean isRank() {
        return rank;
    }

    public void setRank(boolean rank) {
        this.rank = rank;
    }

    public int getAdvantage() {
        return advantage;
    }

    public int getDirect() {
        return direct;
    }

    public int getEqual() {
        return equal;
    }

    public int getHigh() {
        return high;
    }

    public double getScore() {
        return score;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setAdvantage(int advantage) {
        this.advantage = advantage;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public void setEqual(int equal) {
        this.equal = equal;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
