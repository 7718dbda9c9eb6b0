package com.mivivel.wish.model;

import java.util.List;

/**
 * 院校专业详情关联类
 */
public class CollegeMajorDetailInfo {
    /**
     * Groups a college's major rows with project and membership info and an int transcriptComplete
     * value.
     */
    public int transcriptComplete;
    public ProjectItem project;
    public MemberShip membership;
    public List<CollegeMajorItem> list;
}
