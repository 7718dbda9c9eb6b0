/*
 * Holds a title and a list of named counts, each DatasBean giving one name with its integer count.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 招生数据（标题 + 各项人数，用于柱状图）
 */

public class EnrollDataInfo {
    public String title;
    public List<DatasBean> datas;

    public String getTitle() {
        return title;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {
        public String name;
        public int count;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
