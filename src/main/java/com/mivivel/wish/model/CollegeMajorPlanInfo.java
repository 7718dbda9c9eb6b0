package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * 专业计划关联类
 */
public class CollegeMajorPlanInfo {
    /**
     * Groups enrollment types and majors as MajorItem lists, a long total, an int
     * transcriptComplete, project and membership, the university as a MajorItem, and a
     * MajorCollegeItem major list.
     */
    public ArrayList<MajorItem> enrollmentType;
    public ArrayList<MajorItem> majors;
    public long total;
    public int transcriptComplete;
    public ProjectItem project;
    public MemberShip membership;
    public MajorItem university;
    public MajorCollegeItem majorList;
}
