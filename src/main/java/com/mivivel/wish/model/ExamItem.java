/*
 * Holds one exam entry with its ids, status, title, theme type and the list of ExamItemOption
 * choices.
 */
package com.mivivel.wish.model;

import java.util.List;

public class ExamItem {
    public int examType;
    public int id;
    public int status;
    public String title;
    public int themeType;

    public List<ExamItemOption> optionVOs;
}
