package com.mivivel.wish.model;

/**
 * @类描述: 专业对应的考试类型
 */

public class EnrollMajorTypeItem {
    /**
     * 考试类型对应的id
     */
    public String value;
    /**
     * 考试类型名称
     */
    public String name;
}
