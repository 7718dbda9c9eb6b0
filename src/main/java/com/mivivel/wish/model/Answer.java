/*
 * Plain record of one answer made of int fields: its id, score, theme type, exam type and exam id.
 */
package com.mivivel.wish.model;

/**
 * 用户对评测某一题的回答
 */
public class Answer {
    public int id;
    public int score;
    public int themeType;
    public int examType;
    public int examId;
}
