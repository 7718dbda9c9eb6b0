/*
 * Serializable tree node for a major choice that nests children in subList; its Integer fields
 * stay null when absent rather than 0.
 */
package com.mivivel.wish.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MajorPreItem implements Serializable{
    public String id;
    public String code;
    public String name;
    public int level;
    public String parentId;
    public String shortName;
    public Integer enrollment;
    public Integer adviceType;
    public String tuition;
    public String schoolSystem;
    public String majorName;
    public String universityName;
    public String levelName;
    public String majorShortName;
    public Integer probability;

    public ArrayList<MajorPreItem> subList;
    public int isParent;

    public MajorPreItem() {
    }

    /**
     * Sets only id and name; the rest keep Java defaults, null for objects and 0 for level and
     * isParent.
     */
    public MajorPreItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    private static final long serialVersionUID = 7247714666080613250L;

}
