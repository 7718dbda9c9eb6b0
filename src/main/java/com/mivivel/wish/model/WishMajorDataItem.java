/*
 * Plain holder pairing a majorId with an int index.
 */
package com.mivivel.wish.model;

/**
 * 志愿专业信息
 */

public class WishMajorDataItem {

    public String majorId;
    public int index;
}
