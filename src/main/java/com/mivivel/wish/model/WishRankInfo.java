/*
 * Mutable holder for a String plan identifier, a memberShip reference and a list of nested
 * DatasBean records, where each DatasBean holds its own list of nested MajorsBean records. Every
 * member is a get or set pair with no logic, so the object graph is exactly what callers assemble,
 * and every unset reference reads as null.
 */
package com.mivivel.wish.model;

import java.util.List;

public class WishRankInfo {

    /**
     * This planId is a String, while DatasBean.planId is an int; the two are separate fields and
     * nothing keeps them equal.
     */
    private String planId;
    /**
     * Stored by reference as passed, and null until setMemberShip is called.
     */
    private MemberShip memberShip;
    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public MemberShip getMemberShip() {
        return memberShip;
    }

    public void setMemberShip(MemberShip memberShip) {
        this.memberShip = memberShip;
    }


    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public static class DatasBean {
        private int planId;
        private String universityName;
        private int universityNum;
        /**
         * max and min are independent ints with no check, so a stored min above max is kept as
         * given.
         */
        private int max;
        private int min;
        private int willingIndex;
        /**
         * The field and its accessors are spelled unversityId, so callers must use getUnversityId
         * and setUnversityId exactly as written.
         */
        private String unversityId;

        /**
         * Defaults to false. Under JavaBeans naming, the isIsSelected and setIsSelected pair
         * exposes a property called isSelected, the same as the field name.
         */
        private boolean isSelected;
        private String universityRelationshipId;
        /**
         * Elements are the MajorsBean nested in this class.
         */
        private List<MajorsBean> majors;

        public List<MajorsBean> getMajors() {
            return majors;
        }

        public void setMajors(List<MajorsBean> majors) {
            this.majors = majors;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getPlanId() {
            return planId;
        }

        public void setPlanId(int planId) {
            this.planId = planId;
        }

        public String getUniversityName() {
            return universityName;
        }

        public void setUniversityName(String universityName) {
            this.universityName = universityName;
        }

        public int getUniversityNum() {
            return universityNum;
        }

        public void setUniversityNum(int universityNum) {
            this.universityNum = universityNum;
        }

        public int getWillingIndex() {
            return willingIndex;
        }

        public void setWillingIndex(int willingIndex) {
            this.willingIndex = willingIndex;
        }

        public String getUnversityId() {
            return unversityId;
        }

        public void setUnversityId(String unversityId) {
            this.unversityId = unversityId;
        }

        public boolean isIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public String getUniversityRelationshipId() {
            return universityRelationshipId;
        }

        public void setUniversityRelationshipId(String universityRelationshipId) {
            this.universityRelationshipId = universityRelationshipId;
        }

        /**
         * Distinct from SelectedMajorInfo.MajorsBean despite the shared simple name, so code
         * importing both must qualify one, e.g. WishRankInfo.DatasBean.MajorsBean.
         */
        public static class MajorsBean {
            private String name;
            private String code;
            /**
             * majorIndex is a stored int only; nothing ties it to the element's position in the
             * majors list.
             */
            private int majorIndex;
            private int enrollment;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getMajorIndex() {
                return majorIndex;
            }

            public void setMajorIndex(int majorIndex) {
                this.majorIndex = majorIndex;
            }

            public int getEnrollment() {
                return enrollment;
            }

            public void setEnrollment(int enrollment) {
                this.enrollment = enrollment;
            }
        }
    }
}
