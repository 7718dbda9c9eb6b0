/*
 * Its single update flag defaults to false when never set.
 */
package com.mivivel.wish.model;

/**
 * 个人信息是否修改过
 */
public class PersonMsg {

    public boolean update;

}
