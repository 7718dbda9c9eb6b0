/*
 * Holds the insurance list. Each DatasBean is one entry with an id, a name, the payout amount as
 * text, an insurance time, and a level number with its display name.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 志愿参保列表
 */

public class InsureInfo {
    public List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {
        public int id;
        public String name;
        /**
         * 落榜赔付金额，未参保时为 null
         */
        public String insuranceAmount;
        public long insuranceTime;
        /**
         * The numeric level and its name levelName arrive as separate fields.
         */
        public int level;
        public String levelName;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getInsuranceAmount() {
            return insuranceAmount;
        }

        public long getInsuranceTime() {
            return insuranceTime;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }
    }
}
