/*
 * Holds one job entry: content text, exam type, int id and name.
 */
package com.mivivel.wish.model;

/**
 * @类描述: 根据性格测评结果和职场属性信息，获取具体的职场信息
 */

public class JobDetailItem {

    public String content;
    public int examType;
    public int id;
    public String name;
}
