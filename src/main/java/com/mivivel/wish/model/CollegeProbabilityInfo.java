package com.mivivel.wish.model;

import java.util.List;

/**
 * 院校分析关联类信息
 */
public class CollegeProbabilityInfo {
    /**
     * Pairs an int total with a list of probability items.
     */
    public int total;
    public List<CollegeProbabilityItem> list;
}
