package com.mivivel.wish.model;

/**
 * Plain holder. user and reportCard stay null when not set.
 */
public class MineInfo {

    public UserInfo user;
    public UserScore reportCard;
}
