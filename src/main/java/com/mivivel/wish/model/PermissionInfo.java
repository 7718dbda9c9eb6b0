/*
 * Groups the project, data and membership permission parts with an int type.
 */
package com.mivivel.wish.model;

/**
 * 权限信息
 */
public class PermissionInfo {

    public ProjectItem project;
    public DataItem data;
    public PermissionItem membership;
    // 录取类型
    public int type;

}
