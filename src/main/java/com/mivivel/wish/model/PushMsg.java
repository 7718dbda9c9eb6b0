/*
 * Carries a push message's alert text alongside five single-letter fields of String, long and int
 * types.
 */
package com.mivivel.wish.model;

/**
 * 推送消息
 */
public class PushMsg {

    public String alert;
    public String c;
    public long i;
    public int r;
    public String s;
    public int t;
}
