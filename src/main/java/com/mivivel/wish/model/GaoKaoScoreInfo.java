/*
 * Wraps one UserScore under the nceeReportCard field.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 高考分数信息
 */

public class GaoKaoScoreInfo {
    public UserScore nceeReportCard;
}
