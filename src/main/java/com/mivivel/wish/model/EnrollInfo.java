/*
 * Collects admission-probability data: project, membership, data rows, enrollment types, a
 * probability and three int fields.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * @类描述: 大学录取概率信息
 */

public class EnrollInfo {
    public ProjectItem project;
    public ArrayList<CollegeEnrollDataItem> data;
    public MemberShip membership;
    public ArrayList<EnrollTypeItem> enrollmentType;
    /**
     * Integer rather than int, so probability can be null, which differs from a value of 0.
     */
    public Integer probability;
    public int transcriptComplete;
    public int predictedLineComplete;
    public int adviceType;
}
