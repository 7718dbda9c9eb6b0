package com.mivivel.wish.model;

/**
 * One year of luqu figures. Only year is an int; every other value is a string and must be parsed
 * before any arithmetic.
 */
public class CollegeEnrollLuquItem {
    public int year;
    public String picixian;
    public String luqushu;
    public String zuidifen;
    public String luquzhiyuan;
    public String zuigaofen;
    public String zuidixiancha;// 省控线差
    public String zuigaoxiancha; // 省控线差
}
