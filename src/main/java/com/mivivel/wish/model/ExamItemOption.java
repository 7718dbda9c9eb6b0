/*
 * Holds one option: its content text, examId and id, exam and theme types, a score and a status.
 */
package com.mivivel.wish.model;

public class ExamItemOption {
    public String content;
    public int examId;
    public int examType;
    public int id;
    public int score;
    public int status;
    public int themeType;
}
