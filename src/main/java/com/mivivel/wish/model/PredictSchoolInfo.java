/*
 * Carries one page of score-filtered school results: a list of school entries plus a total, a
 * range string and a display flag. Each ListBean entry holds identifiers, display strings, a
 * price, visibility flags and a nested list of tags. All classes are mutable holders that return
 * exactly what was stored.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 按分数筛选model
 */
public class PredictSchoolInfo {

    /**
     * Entries come back in stored order; nothing here sorts, de-duplicates or filters them.
     */
    private List<ListBean> list;
    /**
     * Opaque text; nothing here parses it into numeric bounds.
     */
    private String range;
    /**
     * Stored independently of list, so total need not equal list.size(); for example a page of 10
     * entries may carry a total of 57.
     */
    private int total;
    /**
     * Defaults to false, the same as when the flag is explicitly off.
     */
    private boolean showPredictedScore;

    public List<ListBean> getList() {
        return list;
    }

    public String getRange() {
        return range;
    }

    public int getTotal() {
        return total;
    }

    public boolean isShowPredictedScore() {
        return showPredictedScore;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setShowPredictedScore(boolean showPredictedScore) {
        this.showPredictedScore = showPredictedScore;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested, so entries can be built on their own and then put into a list passed to
     * setList.
     */
    public static class ListBean {
        private String code;
        private int level;
        private String levelName;
        private String logo;
        private String name;
        private String positionRange;
        /**
         * Held as double, so amounts such as 0.1 are binary approximations; summing several prices
         * may show small rounding drift.
         */
        private double price;
        /**
         * Kept as text, so any numeric comparison of probabilities needs the caller to parse it.
         */
        private String probability;
        /**
         * Independent of universityId; both are Strings, with no rule here linking the two.
         */
        private String refUniversityId;
        private String scoreRange;
        /**
         * Boolean fields named hasRight and visible get accessors isHasRight and isVisible, and
         * both default to false.
         */
        private boolean hasRight;
        private String universityEnrollmentName;
        private String universityId;
        private String universityTypeName;
        /**
         * May be null or empty; callers iterating tags should check for null first.
         */
        private List<TagsBean> tags;
        private boolean visible;

        public String getCode() {
            return code;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getPositionRange() {
            return positionRange;
        }

        public double getPrice() {
            return price;
        }

        public String getProbability() {
            return probability;
        }

        public String getRefUniversityId() {
            return refUniversityId;
        }

        public String getScoreRange() {
            return scoreRange;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public String getUniversityEnrollmentName() {
            return universityEnrollmentName;
        }

        public String getUniversityId() {
            return universityId;
        }

        public String getUniversityTypeName() {
            return universityTypeName;
        }

        public boolean isHasRight() {
            return hasRight;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setHasRight(boolean hasRight) {
            this.hasRight = hasRight;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPositionRange(String positionRange) {
            this.positionRange = positionRange;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setProbability(String probability) {
            this.probability = probability;
        }

        public void setRefUniversityId(String refUniversityId) {
            this.refUniversityId = refUniversityId;
        }

        public void setScoreRange(String scoreRange) {
            this.scoreRange = scoreRange;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public void setUniversityEnrollmentName(String universityEnrollmentName) {
            this.universityEnrollmentName = universityEnrollmentName;
        }

        public void setUniversityId(String universityId) {
            this.universityId = universityId;
        }

        public void setUniversityTypeName(String universityTypeName) {
            this.universityTypeName = universityTypeName;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * Nested two levels deep, so from outside it is named PredictSchoolInfo.ListBean.TagsBean.
         */
        public static class TagsBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
