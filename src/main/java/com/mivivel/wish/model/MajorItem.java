/*
 * Serializable record shared by major and university entries, with optional children in subList so
 * entries can form a tree.
 */
package com.mivivel.wish.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MajorItem implements Serializable{
    public String id;
    public String code;
    public String name;
    public int level;
    public String parentId;
    public String shortName;
    public String enrollment;
    /**
     * adviceType and probability are Integer rather than int, so an absent value stays null
     * instead of becoming 0.
     */
    public Integer adviceType;
    public String tuition;
    public String schoolSystem;
    public String languageRequirement;
    public String majorCourseRequirement;
    public String majorName;
    public String universityName;
    public String levelName;
    public String majorShortName;
    public String university;
    public Integer probability;
    public int transcriptComplete;

    public ArrayList<MajorItem> subList;
    public int isParent;

    public MajorItem() {
    }

    /**
     * Fills only id and name; every other field keeps its Java default.
     */
    public MajorItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Fixed so existing serialized MajorItem data stays readable; changing it breaks
     * deserialization of that data.
     */
    private static final long serialVersionUID = 7247714666080613253L;


}
