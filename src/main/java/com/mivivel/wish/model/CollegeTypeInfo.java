/*
 * Groups three lists for choosing a college: subjects, university types and university tags.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * @类描述: 选大学属性
 */

public class CollegeTypeInfo {
    public ArrayList<SubjectItem> subjects;
    public ArrayList<CollegeTypeItem> universityTypes;
    public ArrayList<CollegeTagItem> universityTags;
}
