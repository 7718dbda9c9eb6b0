/*
 * Groups a university plan detail, its majors, project and membership with an Integer probability
 * that can be null and three int fields.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 选了大学以后的专业离控制线的结果
 */

public class MajorCollegeInfo {
    public CollegePlanDetailItem university;
    public MajorCollegeItem majors;
    public ProjectItem project;
    public MemberShip membership;
    public Integer probability;
    public int transcriptComplete;
    public int predictedLineComplete;
    public int adviceType;
}
