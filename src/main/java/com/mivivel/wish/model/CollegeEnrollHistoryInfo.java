package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * 历史招生数据的关联信息
 */
public class CollegeEnrollHistoryInfo {
    /**
     * Groups the toudang and luqu rows with membership and project info, column types, the list of
     * years, majors and enrollment types.
     */
    public ArrayList<EnrollTouDangItem> toudang;
    public ArrayList<CollegeEnrollLuquItem> luqu;
    public MemberShip membership;
    public ArrayList<EnrollMajorTypeItem> column;
    public ArrayList<Integer> years;
    public ArrayList<EnrollMajorItem> major;
    public ArrayList<EnrollTypeItem> enrollmentType;
    public ProjectItem project;
}
