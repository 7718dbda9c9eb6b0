/*
 * Carries a single isVIP flag.
 */
package com.mivivel.wish.model;

/**
 * @类描述: vip会员的状态信息
 */

public class EventVIP {
    public boolean isVIP;
}
