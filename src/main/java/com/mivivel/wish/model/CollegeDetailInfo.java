/*
 * Wrapper whose only field is one college detail record.
 */
package com.mivivel.wish.model;

/**
 * 院校详情信息
 */
public class CollegeDetailInfo {
    public CollegeDetailItem university;
}
