/*
 * Describes one tier of a wish form: a level number and name, an untyped advice-type value, two
 * counts and the UniversityBean entries in that tier. Every field is public and also has a getter
 * and setter. Nothing here derives, checks or links one field to another, so callers must keep
 * them consistent.
 */
package com.mivivel.wish.model.wishForm;

import java.io.Serializable;
import java.util.List;

/**
 * 意愿单的组成<br>
 * 每一项对应一个层次（levelName），包含该层次下的学校列表<br>
 * 数据结构为：<br>
 * list: [<br>
 * 　　level: xxx,<br>
 * 　　levelName: xxx,<br>
 * 　　adviceTypeIds: xxx,<br>
 * 　　universityNum: xxx,       // 这个level下的学校数量<br>
 * 　　majorNum: xxx,            // 这个level下的学校专业数量<br>
 * 　　university: [             // UniversityBean结构<br>
 * 　　　　...<br>
 * 　　]<br>
 * ...<br>
 * ]<br>
 */
public class ListBean implements Serializable {

    /**
     * Declared as Object, so any value or null is kept as is, and callers must cast it back to
     * whatever type they stored.
     */
    public Object adviceTypeIds;
    public int level;
    public String levelName;
    /**
     * Both counts are stored values, not computed from the university list, so they stay unchanged
     * when that list is edited.
     */
    public int majorNum;
    public int universityNum;
    public List<UniversityBean> university;

    public ListBean() {
    }

    /**
     * Takes universityNum before majorNum, unlike the field order; both are int, so swapping the
     * two arguments still compiles.
     */
    public ListBean(int level, String levelName, Object adviceTypeIds, int universityNum, int majorNum, List<UniversityBean> university) {
        this.level = level;
        this.levelName = levelName;
        this.adviceTypeIds = adviceTypeIds;
        this.universityNum = universityNum;
        this.majorNum = majorNum;
        this.university = university;
    }

    public Object getAdviceTypeIds() {
        return adviceTypeIds;
    }

    public void setAdviceTypeIds(Object adviceTypeIds) {
        this.adviceTypeIds = adviceTypeIds;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getMajorNum() {
        return majorNum;
    }

    public void setMajorNum(int majorNum) {
        this.majorNum = majorNum;
    }

    public int getUniversityNum() {
        return universityNum;
    }

    public void setUniversityNum(int universityNum) {
        this.universityNum = universityNum;
    }

    public List<UniversityBean> getUniversity() {
        return university;
    }

    public void setUniversity(List<UniversityBean> university) {
        this.university = university;
    }

}
