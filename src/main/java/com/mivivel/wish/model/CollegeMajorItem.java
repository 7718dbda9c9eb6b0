package com.mivivel.wish.model;

/**
 * One major row of a college. Enrollment and probability are boxed, like adviceType, so all three
 * can be null and need a check before unboxing.
 */
public class CollegeMajorItem {
    public int level;
    public String majorShortName;
    public String universityName;
    public String levelName;
    public String majorName;
    public Integer enrollment;
    // 可能为null，所以设为包装型
    public Integer adviceType;
    public Integer probability;
    public int predictedLineComplete;
    public String code;
}
