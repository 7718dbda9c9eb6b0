/*
 * Holds an int total alongside the list of EnrollCollegeItem entries for enrolling colleges.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 招生计划中心--招生学校返回数据
 */

public class EnrollCollegeInfo {


    public int total;

    public List<EnrollCollegeItem> list;
}
