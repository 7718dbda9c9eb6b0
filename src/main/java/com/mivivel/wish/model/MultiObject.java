/*
 * Flattens a batch → college → major tree into one List<Object> for list display. It adds each
 * batch, then each of that batch's colleges, each followed right away by its majors.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 把志愿数据展开成列表数据
 */
public class MultiObject {

    /**
     * 获取 所有的志愿数据 概览整个层级
     */
    public static List<Object> getAllData(List<WishBatchItem> batchList) {
        // Walks depth-first, so one batch with two colleges having 3 and 1 majors yields 1+2+4 = 7
        // entries; an empty batch list yields an empty result.
        List<Object> objList = new ArrayList<>();
        for (WishBatchItem batchItem : batchList) {
            objList.add(batchItem);
            for (WishCollegeItem wishCollegeItem : batchItem.university) {
                objList.add(wishCollegeItem);
                for (WishMajorItem m : wishCollegeItem.major) {
                    objList.add(m);
                }
            }
        }
        return objList;
    }


    /**
     * 获取 志愿的批次数据 概览批次层级
     */
    public static List<Object> getBatchData(List<WishBatchItem> batchList) {
        // Batches only, in input order; colleges and majors are left out.
        List<Object> objList = new ArrayList<>();
        for (WishBatchItem batchItem : batchList) {
            objList.add(batchItem);

        }
        return objList;
    }


    /**
     * 按照Level获取志愿数据：列出所有批次，只展开level相同的批次下的院校和专业
     */
    public static List<Object> getSingleBatchData(List<WishBatchItem> batchList, int level) {
        // Lists every batch but expands only batches whose level equals the argument; a college
        // with a null or empty major list adds just itself.
        List<Object> objList = new ArrayList<>();
        for (WishBatchItem batchItem : batchList) {
            objList.add(batchItem);
            if (batchItem.level == level) {
                for (WishCollegeItem wishCollegeItem : batchItem.university) {
                    objList.add(wishCollegeItem);
                    if (wishCollegeItem.major!=null&&wishCollegeItem.major.size() > 0) {
                        for (WishMajorItem m : wishCollegeItem.major) {
                            objList.add(m);
                        }
                    }
                }
            }

        }
        return objList;
    }
}
