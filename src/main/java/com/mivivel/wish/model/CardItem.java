package com.mivivel.wish.model;

public class CardItem {
    /**
     * A plain holder; numeric fields default to 0 when not set.
     */
    public long id;
    public long price;
    public int bought;
    public int service;
    public int provinceId;
    public int agentTag;
}
