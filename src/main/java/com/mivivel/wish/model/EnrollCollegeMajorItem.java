package com.mivivel.wish.model;

/**
 * @类描述: 招生专业（key 专业编号, value 专业名称）
 */

public class EnrollCollegeMajorItem {
    public String key;
    public String value;

    public EnrollCollegeMajorItem() {
    }

    public EnrollCollegeMajorItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
