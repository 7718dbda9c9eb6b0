package com.mivivel.wish.model;

/**
 * Plain holder. user, reportCard, memberShip and deductibleMoney stay null when not set.
 */
public class MineInfo {

    public UserInfo user;
    public UserScore reportCard;
    public MemberShip memberShip;
    // 可抵扣的奖励金
    public ShareMoney deductibleMoney;
}
