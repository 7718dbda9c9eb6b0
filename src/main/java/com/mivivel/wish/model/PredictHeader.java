/*
 * Bundles three parts of a forecast header: a list of per-level rows, one evaluation block of
 * label/value strings, and one membership block. The parts are independent fields with no
 * cross-checks, so any may be null while the others are set. DatasBean carries numeric figures as
 * ints, while EnvaluationBean carries its figures and their display names as Strings; both have a
 * rank and overLine, but of different types.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 录取预测model
 */
public class PredictHeader {
    /**
     * Row order is whatever the setter received; nothing here sorts by level or rank.
     */
    private List<DatasBean> datas;
    /**
     * Field name is used as it stands, so accessors are getEnvaluation/setEnvaluation.
     */
    private EnvaluationBean envaluation;
    /**
     * May be null when unset; getMembership returns it without substitution.
     */
    private MembershipBean membership;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public EnvaluationBean getEnvaluation() {
        return envaluation;
    }

    public MembershipBean getMembership() {
        return membership;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public void setEnvaluation(EnvaluationBean envaluation) {
        this.envaluation = envaluation;
    }

    public void setMembership(MembershipBean membership) {
        this.membership = membership;
    }

    /**
     * Each row keeps level and originLevel side by side as separate ints, so code reading one gets
     * no fallback to the other when it is 0.
     */
    public static class DatasBean {
        private int level;
        private String levelName;
        private int originLevel;
        /**
         * overEnrollment and overLine are ints here, whereas EnvaluationBean keeps its overLine as
         * a String.
         */
        private int overEnrollment;
        private int overLine;
        private int rank;
        private int score;
        /**
         * Boolean field whose accessors follow the is/set pattern: isInEnrollment and
         * setInEnrollment.
         */
        private boolean inEnrollment;

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public int getOriginLevel() {
            return originLevel;
        }

        public int getOverEnrollment() {
            return overEnrollment;
        }

        public int getOverLine() {
            return overLine;
        }

        public int getRank() {
            return rank;
        }

        public int getScore() {
            return score;
        }

        public boolean isInEnrollment() {
            return inEnrollment;
        }

        public void setInEnrollment(boolean inEnrollment) {
            this.inEnrollment = inEnrollment;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public void setOriginLevel(int originLevel) {
            this.originLevel = originLevel;
        }

        public void setOverEnrollment(int overEnrollment) {
            this.overEnrollment = overEnrollment;
        }

        public void setOverLine(int overLine) {
            this.overLine = overLine;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }

    /**
     * Most figures come in pairs of a value String and a matching name String, such as score with
     * scoreName and rank with rankName; each half is set separately.
     */
    public static class EnvaluationBean {

        private String enrollmentCount;
        private String enrollmentCountName;
        private String levelLine;
        private String levelLineName;
        private String overEnrollmentLineName;
        /**
         * A String here, unlike the int overLine in DatasBean, so moving a value between them
         * needs parsing or formatting.
         */
        private String overLine;
        private String rank;
        private String rankName;
        private String score;
        private String scoreName;

        public String getEnrollmentCount() {
            return enrollmentCount;
        }

        public String getEnrollmentCountName() {
            return enrollmentCountName;
        }

        public String getLevelLine() {
            return levelLine;
        }

        public String getLevelLineName() {
            return levelLineName;
        }

        public String getOverEnrollmentLineName() {
            return overEnrollmentLineName;
        }

        public String getOverLine() {
            return overLine;
        }

        public String getRank() {
            return rank;
        }

        public String getRankName() {
            return rankName;
        }

        public String getScore() {
            return score;
        }

        public String getScoreName() {
            return scoreName;
        }

        public void setEnrollmentCount(String enrollmentCount) {
            this.enrollmentCount = enrollmentCount;
        }

        public void setEnrollmentCountName(String enrollmentCountName) {
            this.enrollmentCountName = enrollmentCountName;
        }

        public void setLevelLine(String levelLine) {
            this.levelLine = levelLine;
        }

        public void setLevelLineName(String levelLineName) {
            this.levelLineName = levelLineName;
        }

        public void setOverEnrollmentLineName(String overEnrollmentLineName) {
            this.overEnrollmentLineName = overEnrollmentLineName;
        }

        public void setOverLine(String overLine) {
            this.overLine = overLine;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setRankName(String rankName) {
            this.rankName = rankName;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setScoreName(String scoreName) {
            this.scoreName = scoreName;
        }
    }

    /**
     * Three plain fields; charging and isExperience are independent booleans that both default to
     * false.
     */
    public static class MembershipBean {
        private int level;
        private boolean charging;
        /**
         * Because the field name already begins with is, its accessors are isIsExperience and
         * setIsExperience; renaming the field changes that pair.
         */
        private boolean isExperience;

        public int getLevel() {
            return level;
        }

        public boolean isCharging() {
            return charging;
        }

        public boolean isIsExperience() {
            return isExperience;
        }

        public void setCharging(boolean charging) {
            this.charging = charging;
        }

        public void setIsExperience(boolean isExperience) {
            this.isExperience = isExperience;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
