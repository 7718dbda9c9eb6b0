package com.mivivel.wish.model;

/**
 * One year's row of int enrollment figures; each is a primitive that defaults to 0 when not set.
 */
public class CollegeEnrollDataItem {
    public int year;
    public int picixian;
    public int luqushu;
    public int zuidifen;

    public int jihuashu;
}
