/*
 * Mutable record for one entry plus a list of nested MajorBean records, with each field reached
 * only through a get or set pair and no computation. Getters return the last stored value
 * unchanged. Before any set, ints read 0 and references read null, and obeyDispensing is the only
 * field given a non-default start value. The major list is held by reference, so adding to the
 * returned list changes this object's contents without a setter call.
 */
package com.mivivel.wish.model;

import java.util.List;

public class SingleWishInfo {

    private int adviceType;
    private String code;
    private int enrollment;
    private int index;
    private String logo;
    private String name;
    private int predictedLineComplete;
    /**
     * Plain int with no range check; the setter stores any value, including negatives.
     */
    private int probability;
    private String universityId;

    private String universityRelationshipId;
    /**
     * Null until setMajor is called, so reading getMajor().size() on a fresh instance throws
     * NullPointerException; an empty list and a null list are distinct states here.
     */
    private List<MajorBean> major;
    /**
     * Starts true, unlike the other boolean fields in these model classes, so a new SingleWishInfo
     * reports isObeyDispensing() == true until setObeyDispensing(false) is called.
     */
    private boolean obeyDispensing = true;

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

    public String getLogo() {
        return logo;
    }

    public List<MajorBean> getMajor() {
        return major;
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

    public String getUniversityId() {
        return universityId;
    }

    public String getUniversityRelationshipId() {
        return universityRelationshipId;
    }

    public boolean isObeyDispensing() {
        return obeyDispensing;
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

    /**
     * index is a stored int only; nothing here keeps it in step with the entry's position in any
     * list.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMajor(List<MajorBean> major) {
        this.major = major;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObeyDispensing(boolean obeyDispensing) {
        this.obeyDispensing = obeyDispensing;
    }

    public void setPredictedLineComplete(int predictedLineComplete) {
        this.predictedLineComplete = predictedLineComplete;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public void setUniversityId(String universityId) {
        this.universityId = universityId;
    }

    public void setUniversityRelationshipId(String universityRelationshipId) {
        this.universityRelationshipId = universityRelationshipId;
    }


    /**
     * Static nested record for one element of the major list. It repeats most fields of
     * SelectedMajorInfo.MajorsBean but is a separate type, so instances of one cannot be stored in
     * a list typed for the other.
     */
    public static class MajorBean {
        private int adviceType;
        private String code;
        private int enrollment;
        private int index;
        private String languageRequirement;
        private String majorId;
        /**
         * Held as an int here, although SelectedMajorInfo.MajorsBean and this class's own
         * universityRelationshipId use String. A copy from that class needs parsing:
         * Integer.parseInt("12") gives 12, while a non-numeric string makes parseInt throw
         * NumberFormatException.
         */
        private int majorRelationshipId;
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

        public int getMajorRelationshipId() {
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

        /**
         * Takes an int to match the field; when never set, getMajorRelationshipId() returns 0,
         * which cannot be told apart from a stored 0.
         */
        public void setMajorRelationshipId(int majorRelationshipId) {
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
