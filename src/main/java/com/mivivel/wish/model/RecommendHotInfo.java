/*
 * Holds a total count and a list of strings for hot recommendations.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 热门推荐
 */

public class RecommendHotInfo {


    public int total;
    public List<String> list;
}
