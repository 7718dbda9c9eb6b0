/*
 * Bundles the inputs for generating a plan: area, college and major selections, design type, batch
 * lists and batch ids.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成志愿的参数
 */
public class PlanParamItem {
    public String areaData;
    public String collegeData;
    public String majorIds;
    public int designType;
    public ArrayList<BatchItem> batchlist;
    public List<WishBatchItem> list;
    public String batchIds;
}
