/*
 * Holds a district's code, name and id, all three kept as strings.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 所属地区
 */

public class DistrictItem {
    public String code;
    public String name;
    public String id;
}
