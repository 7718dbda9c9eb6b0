/*
 * Plain mutable data holder: the outer class wraps one list of nested MajorsBean records, and each
 * record carries fourteen fields exposed through matching get and set pairs with no other logic.
 * Nothing is computed, checked or converted. Every getter returns exactly what the last setter
 * stored, or the Java default before any set: null for the list and strings, 0 for the ints. The
 * list is kept by reference, so changes made through the returned list are seen by every holder of
 * it.
 */
package com.mivivel.wish.model;

import java.util.List;

public class SelectedMajorInfo {

    /**
     * Null until setMajors is called, so callers iterating getMajors() on a fresh instance must
     * check for null first; an empty list and a null list are distinct states here.
     */
    private List<MajorsBean> majors;

    public List<MajorsBean> getMajors() {
        return majors;
    }

    public void setMajors(List<MajorsBean> majors) {
        this.majors = majors;
    }


    /**
     * Static nested, so instances are created without an outer SelectedMajorInfo. It is a separate
     * class from the MajorsBean nested in WishRankInfo.DatasBean and from
     * SingleWishInfo.MajorBean, even though the fields overlap, so instances of one cannot go into
     * a list typed for another.
     */
    public static class MajorsBean {
        private int adviceType;
        private String code;
        private int enrollment;
        private int index;
        private String languageRequirement;
        /**
         * majorId and majorRelationshipId are Strings here, while SingleWishInfo.MajorBean stores
         * majorRelationshipId as an int, so moving a value between the two needs an explicit
         * conversion.
         */
        private String majorId;
        private String majorRelationshipId;
        private String name;
        private int predictedLineComplete;
        private int probability;
        private String schoolSystem;
        private String tuition;
        private String universityId;
        private String universityRelationshipId;

        public int getAdviceType() {
            return adviceType;
        }

        public String getCode() {
            return code;
        }

        public int getEnrollment() {
            return enrollment;
        }

        public int getIndex() {
            return index;
        }

        public String getLanguageRequirement() {
            return languageRequirement;
        }

        public String getMajorId() {
            return majorId;
        }

        public String getMajorRelationshipId() {
            return majorRelationshipId;
        }

        public String getName() {
            return name;
        }

        public int getPredictedLineComplete() {
            return predictedLineComplete;
        }

        public int getProbability() {
            return probability;
        }

        public String getSchoolSystem() {
            return schoolSystem;
        }

        public String getTuition() {
            return tuition;
        }

        public String getUniversityId() {
            return universityId;
        }

        public String getUniversityRelationshipId() {
            return universityRelationshipId;
        }

        public void setAdviceType(int adviceType) {
            this.adviceType = adviceType;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setEnrollment(int enrollment) {
            this.enrollment = enrollment;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLanguageRequirement(String languageRequirement) {
            this.languageRequirement = languageRequirement;
        }

        public void setMajorId(String majorId) {
            this.majorId = majorId;
        }

        public void setMajorRelationshipId(String majorRelationshipId) {
            this.majorRelationshipId = majorRelationshipId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPredictedLineComplete(int predictedLineComplete) {
            this.predictedLineComplete = predictedLineComplete;
        }

        public void setProbability(int probability) {
            this.probability = probability;
        }

        public void setSchoolSystem(String schoolSystem) {
            this.schoolSystem = schoolSystem;
        }

        public void setTuition(String tuition) {
            this.tuition = tuition;
        }

        public void setUniversityId(String universityId) {
            this.universityId = universityId;
        }

        public void setUniversityRelationshipId(String universityRelationshipId) {
            this.universityRelationshipId = universityRelationshipId;
        }
    }
}
