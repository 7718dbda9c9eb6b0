/*
 * Holds the batch tabs of an admission prediction. Each DetailsBean carries a level number and
 * name, a planId and a majorCount.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 录取预测的批次标签
 */

public class PredictTabs {
    public List<DetailsBean> details;

    public List<DetailsBean> getDetails() {
        return details;
    }

    public static class DetailsBean {
        public int level;
        public String levelName;
        public int planId;
        public int majorCount;

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public int getPlanId() {
            return planId;
        }

        public int getMajorCount() {
            return majorCount;
        }
    }
}
