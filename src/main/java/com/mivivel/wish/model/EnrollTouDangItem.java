/*
 * Holds one yearly row: year is an int and the nine other values, from picixian to zuidixiancha,
 * are strings.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 招生数据列表
 */

public class EnrollTouDangItem {
    public int year;
    public String picixian;
    public String jihuashu;
    public String toudangshu;
    public String toudangbili;
    public String zuigaofen;
    public String zuigaoxiancha;
    public String zuidifen;
    public String zuidiweici;
    public String zuidixiancha;
}
