/*
 * Wraps one saved wish form: a numeric id, a last-update value, a trace string and the list of
 * ListBean tiers that hold its schools.
 */
package com.mivivel.wish.model.wishForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 意愿单的组织结构<br>
 * 数据结构为：<br>
 * {<br>
 * id: xxx<br>
 * lastUpdated: xxx<br>
 * list: [                  // ListBean结构<br>
 * 　　{<br>
 * 　　　　...<br>
 * 　　}<br>
 * ]<br>
 * traceId: xxx<br>
 * }<br>
 */
public class PlanBean implements Serializable {
    public int id;

    /**
     * 最后更新时间
     */
    public long lastUpdated;

    /**
     * 包含了这条意愿单对应的所有院校数据
     */
    public List<ListBean> list = new ArrayList<>();

    /**
     * Private, unlike the other fields, so it is reached only through getTraceId and setTraceId.
     */
    private String traceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Replaces the list reference. A new plan starts with an empty ArrayList, so the list is never
     * null unless null is passed here.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

}
