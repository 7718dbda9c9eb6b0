package com.mivivel.wish.model;

/**
 * 分享相关
 */

public class ShareMoney {
    /**
     * 可提现余额
     */
    public int amount;

    /**
     * 成功邀请好友个数
     */
    public int inviteCount;
}
