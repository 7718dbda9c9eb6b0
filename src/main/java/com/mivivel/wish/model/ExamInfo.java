/*
 * Wraps a list of ExamItem entries under the exams field.
 */
package com.mivivel.wish.model;

import java.util.List;

public class ExamInfo {

    public List<ExamItem> exams;


}
