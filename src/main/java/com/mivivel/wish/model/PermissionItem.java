/*
 * Membership permission: an unlimited flag, a long remaining count and an int level.
 */
package com.mivivel.wish.model;

/**
 * 会员权限
 */
public class PermissionItem {

    public boolean unlimit;
    public long remain;
    public int level;
}
