/*
 * Plain container holding only a list of WishMajorDetailItem entries.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 志愿专业详细信息
 */

public class WishMajorDetailInfo {

    public List<WishMajorDetailItem> list;
}
