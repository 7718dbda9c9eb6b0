/*
 * Holds university and universityName strings with a levelName and an int level.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 录取条形图和录取等级的对应关系
 */

public class EnrollTypeItem {
    public String university;
    public String universityName;
    public String levelName;
    public int level;
}
