/*
 * Holds one record of per-institution descriptive text inside a wrapper whose only content is the
 * nested DataBean. Callers go through getData() and then the bean's getters. Both classes are
 * plain mutable holders: every accessor reads or writes one field directly, with no validation or
 * defaults beyond Java's own (null, 0).
 */
package com.mivivel.wish.model;

/**
 * 院校点评model
 */
public class CommentInfo {

    /**
     * Starts as null, so getData() returns null until setData is called; callers must check before
     * dereferencing.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing CommentInfo instance and attached
     * later via setData.
     */
    public static class DataBean {
        private String area;
        /**
         * Held as long, like lastUpdated, so values beyond the int range fit without overflow.
         */
        private long dateCreated;
        private String employmentStatus;
        private String hotMajors;
        private long lastUpdated;
        private String name;
        private String props;
        /**
         * Kept as a String rather than a number, so any ordering or arithmetic needs the caller to
         * parse it first.
         */
        private String rank;
        private String regionAdvantage;
        /**
         * Unset status reads as 0, which cannot be told apart from an explicit 0.
         */
        private int status;

        public String getArea() {
            return area;
        }

        public long getDateCreated() {
            return dateCreated;
        }

        public String getEmploymentStatus() {
            return employmentStatus;
        }

        public String getHotMajors() {
            return hotMajors;
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        public String getName() {
            return name;
        }

        public String getProps() {
            return props;
        }

        public String getRank() {
            return rank;
        }

        public String getRegionAdvantage() {
            return regionAdvantage;
        }

        public int getStatus() {
            return status;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setDateCreated(long dateCreated) {
            this.dateCreated = dateCreated;
        }

        public void setEmploymentStatus(String employmentStatus) {
            this.employmentStatus = employmentStatus;
        }

        public void setHotMajors(String hotMajors) {
            this.hotMajors = hotMajors;
        }

        public void setLastUpdated(long lastUpdated) {
            this.lastUpdated = lastUpdated;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProps(String props) {
            this.props = props;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setRegionAdvantage(String regionAdvantage) {
            this.regionAdvantage = regionAdvantage;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
