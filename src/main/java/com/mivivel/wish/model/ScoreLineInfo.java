/*
 * Holds score-line data: an analysis graph block and a list of yearly ranking rows. The graph
 * carries a comment, one user-position point and a list of data points, each a name with an int
 * value. The two top-level parts are set and read independently.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 分数线model
 */
public class ScoreLineInfo {

    /**
     * Null until set; the graph and the luquweici list may be set in any order.
     */
    private AnalysisGraphBean analysisGraph;
    /**
     * Rows keep stored order; nothing here sorts by year.
     */
    private List<LuquweiciBean> luquweici;

    public AnalysisGraphBean getAnalysisGraph() {
        return analysisGraph;
    }

    public List<LuquweiciBean> getLuquweici() {
        return luquweici;
    }

    public void setAnalysisGraph(AnalysisGraphBean analysisGraph) {
        this.analysisGraph = analysisGraph;
    }

    public void setLuquweici(List<LuquweiciBean> luquweici) {
        this.luquweici = luquweici;
    }

    /**
     * Groups a comment, one user point and a list of points so that they are set and read as one
     * block.
     */
    public static class AnalysisGraphBean {
        private String comment;
        private UserPosBean userPos;
        private List<DatasBean> datas;

        public String getComment() {
            return comment;
        }

        public UserPosBean getUserPos() {
            return userPos;
        }

        public List<DatasBean> getDatas() {
            return datas;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setUserPos(UserPosBean userPos) {
            this.userPos = userPos;
        }

        public void setDatas(List<DatasBean> datas) {
            this.datas = datas;
        }

        /**
         * Same two fields as DatasBean below, but a separate type, so a UserPosBean cannot be
         * added to the datas list directly.
         */
        public static class UserPosBean {
            private String name;
            /**
             * Unset values read as 0.
             */
            private int value;

            public String getName() {
                return name;
            }

            public int getValue() {
                return value;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        public static class DatasBean {
            private String name;
            private int value;

            public String getName() {
                return name;
            }

            public int getValue() {
                return value;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }

    /**
     * Both fields are ints, so a row that never received a value reads 0 for that field.
     */
    public static class LuquweiciBean {
        private int year;
        private int zuidiweici;

        public int getYear() {
            return year;
        }

        public int getZuidiweici() {
            return zuidiweici;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public void setZuidiweici(int zuidiweici) {
            this.zuidiweici = zuidiweici;
        }
    }
}
