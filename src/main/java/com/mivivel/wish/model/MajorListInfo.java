/*
 * Describes one university's major listing: a total, a UniversityBean with code, name, enrollment
 * and probability, and a list of MajorsBean rows. All state is private and reached only through
 * getter and setter pairs, so anything filling these objects must go through the setters or direct
 * field access. The nested classes are static and hold no reference to an outer instance. Only
 * MajorsBean is Serializable, so rows can be serialized on their own while UniversityBean cannot
 * be serialized that way.
 */
package com.mivivel.wish.model;

import java.io.Serializable;
import java.util.List;

public class MajorListInfo {

    /**
     * Primitive, so it reads 0 when never set; 0 alone does not tell an empty result from a
     * missing one.
     */
    private int total;
    private UniversityBean university;
    /**
     * Stays null until setMajors runs; getMajors returns this same list object, so edits by
     * callers show up here.
     */
    private List<MajorsBean> majors;

    public List<MajorsBean> getMajors() {
        return majors;
    }

    public int getTotal() {
        return total;
    }

    public UniversityBean getUniversity() {
        return university;
    }

    /**
     * Stores the given reference without copying; passing null makes getMajors return null.
     */
    public void setMajors(List<MajorsBean> majors) {
        this.majors = majors;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUniversity(UniversityBean university) {
        this.university = university;
    }

    /**
     * University summary for the listing; enrollment and probability are int, so unset values read
     * 0.
     */
    public static class UniversityBean {

        private String code;
        private String name;
        private int enrollment;
        private int probability;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getEnrollment() {
            return enrollment;
        }

        public int getProbability() {
            return probability;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEnrollment(int enrollment) {
            this.enrollment = enrollment;
        }

        public void setProbability(int probability) {
            this.probability = probability;
        }
    }

    /**
     * One major row, Serializable so it can be stored or passed alone; its fields are Strings and
     * ints, which serialize directly.
     */
    public static class MajorsBean implements Serializable{

        private int transcriptComplete;
        private String code;
        private int enrollment;
        private int adviceType;
        private String name;
        private String tuition;
        private String shortName;
        /**
         * Like transcriptComplete, an int value that reads 0 when nothing sets it.
         */
        private int predictedLineComplete;
        private String schoolSystem;
        private String id;
        private String languageRequirement;
        // 选科要求
        private String majorCourseRequirement;
        /**
         * Unlike MajorItem.probability this is a primitive int, as is adviceType, so a missing
         * value becomes 0 rather than null.
         */
        private int probability;

        public int getTranscriptComplete() {
            return transcriptComplete;
        }

        public String getCode() {
            return code;
        }

        public int getEnrollment() {
            return enrollment;
        }

        public int getAdviceType() {
            return adviceType;
        }

        public String getName() {
            return name;
        }

        public String getTuition() {
            return tuition;
        }

        public String getShortName() {
            return shortName;
        }

        public int getPredictedLineComplete() {
            return predictedLineComplete;
        }

        public String getSchoolSystem() {
            return schoolSystem;
        }

        public String getId() {
            return id;
        }

        public String getLanguageRequirement() {
            return languageRequirement;
        }

        public int getProbability() {
            return probability;
        }

        public void setTranscriptComplete(int transcriptComplete) {
            this.transcriptComplete = transcriptComplete;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setEnrollment(int enrollment) {
            this.enrollment = enrollment;
        }

        public void setAdviceType(int adviceType) {
            this.adviceType = adviceType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTuition(String tuition) {
            this.tuition = tuition;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public void setPredictedLineComplete(int predictedLineComplete) {
            this.predictedLineComplete = predictedLineComplete;
        }

        public void setSchoolSystem(String schoolSystem) {
            this.schoolSystem = schoolSystem;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLanguageRequirement(String languageRequirement) {
            this.languageRequirement = languageRequirement;
        }

        /**
         * Accessors for the subject-selection requirement field sit after the other getters and
         * setters but work the same way.
         */
        public String getMajorCourseRequirement() {
            return majorCourseRequirement;
        }

        public void setMajorCourseRequirement(String majorCourseRequirement) {
            this.majorCourseRequirement = majorCourseRequirement;
        }

        public void setProbability(int probability) {
            this.probability = probability;
        }
    }
}
