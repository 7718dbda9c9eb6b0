/*
 * Holds a university's admission analysis: a graph of named values with the user's own position
 * marked, and a list of titled comments.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 院校录取分析（分数分布图 + 点评）
 */

public class UniversityAnalysisInfo {
    public AnalysisGraphBean analysisGraph;
    public List<CommentsBean> comments;

    public AnalysisGraphBean getAnalysisGraph() {
        return analysisGraph;
    }

    public List<CommentsBean> getComments() {
        return comments;
    }

    public static class AnalysisGraphBean {
        /**
         * 用户所处位置（分数）
         */
        public UserPosBean userPos;
        public List<DatasBean> datas;

        public UserPosBean getUserPos() {
            return userPos;
        }

        public List<DatasBean> getDatas() {
            return datas;
        }

        public static class UserPosBean {
            public String name;
            /**
             * A plain int, so a missing value reads as 0; name has no getter.
             */
            public int value;

            public int getValue() {
                return value;
            }
        }

        public static class DatasBean {
            public String name;
            /**
             * Integer rather than int, so a missing value stays null instead of 0, and callers
             * must check it before unboxing.
             */
            public Integer value;

            public String getName() {
                return name;
            }

            public Integer getValue() {
                return value;
            }
        }
    }

    /**
     * 点评：标题 + 内容
     */
    public static class CommentsBean {
        /**
         * Plain fields without getters, read directly.
         */
        public String title;
        public String content;
    }
}
