/*
 * Holds one yearly row for a major; year and originalSubject are ints, originalSubjectName is its
 * text, and every zuigao, zuidi and pingjun value is a string.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 专业下的录取信息
 */

public class EnrollDataMajorItem {

    public int year;
    public String picixian;
    public String luqushu;
    public int originalSubject;
    public String originalSubjectName;
    public String zuigaofen;
    public String zuigaoweici;
    public String zuigaoxiancha;
    public String zuidifen;
    public String zuidiweici;
    public String zuidixiancha;
    public String pingjunfen;
    public String pingjunweici;
    public String pingjunxiancha;
}
