/*
 * Serializable tree node for a major, with parent links by id and name, an isParent marker and
 * child nodes in subList.
 */
package com.mivivel.wish.model;

import java.io.Serializable;
import java.util.List;

public class MajorHotItem implements Serializable {

    public String id;
    public String code;
    public String parentId;
    public String parentName;
    public String name;
    public int diploma;
    public int isParent;
    public int level;
    public List<MajorHotItem> subList;

}
