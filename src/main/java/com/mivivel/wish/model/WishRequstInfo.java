/*
 * Builds the payload for submitting wishes: one level plus an ordered list of universities. Each
 * university carries its index, its id, an obeyDispensing flag and its own ordered list of majors.
 * All fields are private and are set and read through plain setters and getters. Nothing here
 * checks that the indexes are unique or contiguous.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 提交志愿的bean
 */

public class WishRequstInfo {

    private int level;
    private List<UniversityBean> university;

    public int getLevel() {
        return level;
    }

    public List<UniversityBean> getUniversity() {
        return university;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUniversity(List<UniversityBean> university) {
        this.university = university;
    }

    /**
     * One chosen university; index is a plain int set by the caller, and obeyDispensing defaults
     * to false here, unlike WishCollegeItem where it starts true.
     */
    public static class UniversityBean {

        private int index;
        private String universityId;
        private List<MajorBean> major;
        // 服从调剂
        private boolean obeyDispensing;

        public int getIndex() {
            return index;
        }

        public String getUniversityId() {
            return universityId;
        }

        public List<MajorBean> getMajor() {
            return major;
        }


        public boolean isObeyDispensing() {
            return obeyDispensing;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setUniversityId(String universityId) {
            this.universityId = universityId;
        }

        public void setMajor(List<MajorBean> major) {
            this.major = major;
        }

        public void setObeyDispensing(boolean obeyDispensing) {
            this.obeyDispensing = obeyDispensing;
        }

        /**
         * One chosen major, given by majorId together with its own index.
         */
        public static class MajorBean {

            private int index;
            private String majorId;

            public int getIndex() {
                return index;
            }

            public String getMajorId() {
                return majorId;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public void setMajorId(String majorId) {
                this.majorId = majorId;
            }
        }
    }
}
