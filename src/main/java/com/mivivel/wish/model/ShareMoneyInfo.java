/*
 * Mutable holder for four double amounts, two int fields and one boolean, each read and written
 * through a plain get or set pair with no logic between them; a fresh instance reports 0 for every
 * number and false for isTodayShare().
 */
package com.mivivel.wish.model;

public class ShareMoneyInfo {

    /**
     * Amounts are binary double values, so decimal sums can drift: 0.1 + 0.2 gives
     * 0.30000000000000004, and totals shown to users need explicit rounding.
     */
    private double amount;
    private double deductiedAmount;
    private double inviteAmount;
    private int inviteTime;
    private double shareAmount;
    private int shareTime;
    private boolean todayShare;

    public double getAmount() {
        return amount;
    }

    public double getDeductiedAmount() {
        return deductiedAmount;
    }

    public double getInviteAmount() {
        return inviteAmount;
    }

    public int getInviteTime() {
        return inviteTime;
    }

    public double getShareAmount() {
        return shareAmount;
    }

    public int getShareTime() {
        return shareTime;
    }

    public boolean isTodayShare() {
        return todayShare;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDeductiedAmount(double deductiedAmount) {
        this.deductiedAmount = deductiedAmount;
    }

    public void setInviteAmount(double inviteAmount) {
        this.inviteAmount = inviteAmount;
    }

    public void setInviteTime(int inviteTime) {
        this.inviteTime = inviteTime;
    }

    public void setShareAmount(double shareAmount) {
        this.shareAmount = shareAmount;
    }

    public void setShareTime(int shareTime) {
        this.shareTime = shareTime;
    }

    public void setTodayShare(boolean todayShare) {
        this.todayShare = todayShare;
    }
}
