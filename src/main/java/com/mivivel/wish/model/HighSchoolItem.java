/*
 * Holds a high school's name and int id.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 高中详细信息
 */

public class HighSchoolItem {
    public String name;
    public int id;
}
