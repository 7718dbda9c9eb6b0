/*
 * Mutable wrapper around one list of nested UniversitiesBean records, each holding fourteen fields
 * behind plain get and set pairs. No method derives, validates or converts anything, so values
 * come back exactly as stored, with 0 or null before the first set.
 */
package com.mivivel.wish.model;

import java.util.List;

public class UniversityInfo {

    /**
     * Null until setUniversities runs; the list is stored and returned by reference without
     * copying.
     */
    private List<UniversitiesBean> universities;

    public List<UniversitiesBean> getUniversities() {
        return universities;
    }

    public void setUniversities(List<UniversitiesBean> universities) {
        this.universities = universities;
    }

    /**
     * Static nested, so new UniversityInfo.UniversitiesBean() needs no outer instance.
     */
    public static class UniversitiesBean {
        private String code;
        /**
         * A long, so it can hold values past the int limit of 2147483647; it reads 0 when never
         * set.
         */
        private long dateRightEnd;
        private int enrollment;
        /**
         * Several numeric fields sit beside text fields with related names: level and levelName,
         * provinceId and province, subjectId and subject. Each is stored independently, so setting
         * one never updates its partner and the two can disagree.
         */
        private int level;
        private String levelName;
        private int location;
        private String logo;
        private String name;
        private String province;
        private int provinceId;
        /**
         * refUniversityId and universityId are separate Strings; nothing here links or compares
         * them.
         */
        private String refUniversityId;
        private String subject;
        private int subjectId;
        private String universityId;

        public String getCode() {
            return code;
        }

        public long getDateRightEnd() {
            return dateRightEnd;
        }

        public int getEnrollment() {
            return enrollment;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public int getLocation() {
            return location;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getProvince() {
            return province;
        }

        public int getProvinceId() {
            return provinceId;
        }

        public String getRefUniversityId() {
            return refUniversityId;
        }

        public String getSubject() {
            return subject;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public String getUniversityId() {
            return universityId;
        }

        /**
         * Setters accept null and store it as given.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public void setDateRightEnd(long dateRightEnd) {
            this.dateRightEnd = dateRightEnd;
        }

        public void setEnrollment(int enrollment) {
            this.enrollment = enrollment;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setProvinceId(int provinceId) {
            this.provinceId = provinceId;
        }

        public void setRefUniversityId(String refUniversityId) {
            this.refUniversityId = refUniversityId;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public void setUniversityId(String universityId) {
            this.universityId = universityId;
        }
    }
}
