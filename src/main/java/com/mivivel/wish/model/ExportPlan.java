/*
 * Models an exportable plan as three nested beans: an ExportPlan level holds counts and a list of
 * UniversityBean entries, and each UniversityBean holds a list of MajorBean entries. Data runs
 * top-down from plan level to universities to majors, each carrying its own index. All three
 * classes only store and return values through getters and setters; none computes anything.
 */
package com.mivivel.wish.model;

import java.util.List;

public class ExportPlan {

    private int index;
    private int level;
    private String levelName;
    /**
     * majorNum and universityNum are stored as given; nothing here derives them from the sizes of
     * the university or major lists.
     */
    private int majorNum;
    private List<UniversityBean> university;
    private int universityNum;

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getMajorNum() {
        return majorNum;
    }

    public List<UniversityBean> getUniversity() {
        return university;
    }

    public int getUniversityNum() {
        return universityNum;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setMajorNum(int majorNum) {
        this.majorNum = majorNum;
    }

    public void setUniversity(List<UniversityBean> university) {
        this.university = university;
    }

    public void setUniversityNum(int universityNum) {
        this.universityNum = universityNum;
    }

    /**
     * Several fields are boxed (Integer, Boolean) while their setters take primitives, so any
     * value set through a setter is never null.
     */
    public static class UniversityBean {

        private String code;
        private Integer enrollment;
        private Integer index;
        private List<MajorBean> major;
        private String name;
        private Boolean obeyDispensing;
        /**
         * getProbability returns the boxed Integer unchanged, so unlike the other numeric getters
         * it can hand back null.
         */
        private Integer probability;

        public String getCode() {
            return code;
        }

        public int getEnrollment() {
            return enrollment;
        }

        public int getIndex() {
            return index;
        }

        public List<MajorBean> getMajor() {
            return major;
        }

        public String getName() {
            return name;
        }

        public Integer getProbability() {
            return probability;
        }

        public boolean isObeyDispensing() {
            return obeyDispensing;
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

        public void setMajor(List<MajorBean> major) {
            this.major = major;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setObeyDispensing(boolean obeyDispensing) {
            this.obeyDispensing = obeyDispensing;
        }

        public void setProbability(int probability) {
            this.probability = probability;
        }

        /**
         * Mirrors UniversityBean for one major, but every numeric field here is a primitive, so an
         * unset value reads as 0 rather than null.
         */
        public static class MajorBean {

            private String code;
            private int enrollment;
            private int index;
            private String name;
            private int probability;

            public String getCode() {
                return code;
            }

            public int getEnrollment() {
                return enrollment;
            }

            public int getIndex() {
                return index;
            }

            public String getName() {
                return name;
            }

            public int getProbability() {
                return probability;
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

            public void setName(String name) {
                this.name = name;
            }

            public void setProbability(int probability) {
                this.probability = probability;
            }
        }
    }
}
