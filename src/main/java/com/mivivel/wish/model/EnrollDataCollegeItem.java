/*
 * Holds one yearly row; year is an int while the id and all eight other values, scores included,
 * are strings.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 招生大学数据列表
 */

public class EnrollDataCollegeItem {
    public String id;
    public int year;
    public String picixian;
    public String luqushu;
    public String luquzhiyuan;
    public String zuigaofen;
    public String zuigaoxiancha;
    public String zuidifen;
    public String zuidixiancha;
}
