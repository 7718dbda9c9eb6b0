/*
 * Holds a total count alongside a list of WishMajorItem entries.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 志愿专业信息
 */

public class WishMajorInfo {
    public int total;
    public List<WishMajorItem> list;
}
