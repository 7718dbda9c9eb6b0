/*
 * Holds the inputs a wish form was built from: project, subject, score, and filters for level,
 * school type, school tag, major, province and location. Every value is a String kept exactly as
 * given, with public fields and matching accessors. Nothing is parsed, trimmed or checked, so
 * callers decide the formats.
 */
package com.mivivel.wish.model.wishForm;

import java.io.Serializable;

/**
 * 创建意愿单的参数<br>
 * 属性数据结构：<br>
 * 　　projectId<br>
 * 　　subjectId<br>
 * 　　subjectName<br>
 * 　　score: 总分数<br>
 * 　　levelIds: 级别id<br>
 * 　　universityTypeIds<br>
 * 　　universityTagIds<br>
 * 　　majorIds<br>
 * 　　provinceIds<br>
 * 　　locationId<br>
 * 　　locationName<br>
 */
public class ParamsBean implements Serializable{

    /**
     * 项目ID
     */
    public String projectId;
    
    /**
     * 科目ID
     */
    public String subjectId;
    
    /**
     * 科目名
     */
    public String subjectName;
    
    /**
     * 总分
     */
    public String score;
    
    /**
     * 级别ID
     */
    public String levelIds;

    /**
     * Each of these ID fields is one String rather than a list; splitting it, and choosing any
     * separator, is left to callers.
     */
    public String universityTypeIds;
    
    public String universityTagIds;
    
    public String majorIds;
    
    public String provinceIds;
    
    /**
     * Stored independently of locationName; nothing keeps the ID and the name in step.
     */
    public String locationId;
    
    public String locationName;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getScore() {
        return score;
    }

    /**
     * The score is stored as text, so a value such as "650" must be parsed by the reader, and a
     * non-numeric string is accepted unchanged.
     */
    public void setScore(String score) {
        this.score = score;
    }

    public String getLevelIds() {
        return levelIds;
    }

    /**
     * Stored as given; an empty string and null are both kept, and readers must handle each case.
     */
    public void setLevelIds(String levelIds) {
        this.levelIds = levelIds;
    }

    public String getUniversityTypeIds() {
        return universityTypeIds;
    }

    public void setUniversityTypeIds(String universityTypeIds) {
        this.universityTypeIds = universityTypeIds;
    }

    public String getUniversityTagIds() {
        return universityTagIds;
    }

    public void setUniversityTagIds(String universityTagIds) {
        this.universityTagIds = universityTagIds;
    }

    public String getMajorIds() {
        return majorIds;
    }

    public void setMajorIds(String majorIds) {
        this.majorIds = majorIds;
    }

    public String getProvinceIds() {
        return provinceIds;
    }

    public void setProvinceIds(String provinceIds) {
        this.provinceIds = provinceIds;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
