/*
 * Groups three lists for one university: toudang entries, luqu entries and majorLuquName entries.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * @类描述: 招生数据中心信息
 */

public class EnrollDataCollegeInfo {
    public ArrayList<EnrollTouDangItem> toudang;
    public ArrayList<EnrollDataCollegeItem> luqu;
    public ArrayList<EnrollCollegeMajorItem> majorLuquName;

}
