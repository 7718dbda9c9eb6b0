/*
 * Carries an admission forecast: text ranges, an advice string, two visibility flags, and two
 * lists of per-year rows of different shape. The two row types split the data: HLevelDataBean
 * holds one set of per-year figures, MLevelDataBean another, each keyed by a year string. Every
 * row value is a String, so callers parse what they need. The list fields have two accessor
 * spellings each that share the same storage.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 录取预测model
 */
public class EnrollPredictInfo {

    private String advice;
    /**
     * Read and written by both getHLevelData/gethLevelData and setHLevelData/sethLevelData, so a
     * value set through one spelling is returned by the other.
     */
    private List<HLevelDataBean> hLevelData;
    /**
     * Same dual-accessor arrangement as hLevelData: getMLevelData and getmLevelData return this
     * one field.
     */
    private List<MLevelDataBean> mLevelData;
    /**
     * Ranges are held as opaque strings; nothing here splits them into bounds.
     */
    private String positionRange;
    private String probabilityRange;
    private String scoreRange;
    /**
     * Defaults to false until set, so an object that never received the flag behaves as if
     * predicted scores are hidden.
     */
    private boolean showPredictedScore;
    /**
     * Independent of showPredictedScore; the two flags are stored and read separately with no rule
     * tying them.
     */
    private boolean visible;

    public String getAdvice() {
        return advice;
    }

    public List<HLevelDataBean> getHLevelData() {
        return hLevelData;
    }

    public List<MLevelDataBean> getMLevelData() {
        return mLevelData;
    }

    public String getPositionRange() {
        return positionRange;
    }

    public String getProbabilityRange() {
        return probabilityRange;
    }

    public String getScoreRange() {
        return scoreRange;
    }

    /**
     * Returns the same reference as getHLevelData; keep both if either naming convention may be
     * used to read this field.
     */
    public List<HLevelDataBean> gethLevelData() {
        return hLevelData;
    }

    public List<MLevelDataBean> getmLevelData() {
        return mLevelData;
    }

    public boolean isShowPredictedScore() {
        return showPredictedScore;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setHLevelData(List<HLevelDataBean> hLevelData) {
        this.hLevelData = hLevelData;
    }

    public void setMLevelData(List<MLevelDataBean> mLevelData) {
        this.mLevelData = mLevelData;
    }

    public void setPositionRange(String positionRange) {
        this.positionRange = positionRange;
    }

    public void setProbabilityRange(String probabilityRange) {
        this.probabilityRange = probabilityRange;
    }

    public void setScoreRange(String scoreRange) {
        this.scoreRange = scoreRange;
    }

    public void setShowPredictedScore(boolean showPredictedScore) {
        this.showPredictedScore = showPredictedScore;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Writes the same field as setHLevelData; whichever setter runs last wins.
     */
    public void sethLevelData(List<HLevelDataBean> hLevelData) {
        this.hLevelData = hLevelData;
    }

    public void setmLevelData(List<MLevelDataBean> mLevelData) {
        this.mLevelData = mLevelData;
    }

    /**
     * Every field, year included, is a String, so a missing value stays null rather than becoming
     * 0, and numeric use needs parsing by the caller.
     */
    public static class HLevelDataBean {
        private String luquxishu;
        private String paimingxishu;
        private String weicixishu;
        private String xianchaxishu;
        private String year;

        public String getLuquxishu() {
            return luquxishu;
        }

        public String getPaimingxishu() {
            return paimingxishu;
        }

        public String getWeicixishu() {
            return weicixishu;
        }

        public String getXianchaxishu() {
            return xianchaxishu;
        }

        public String getYear() {
            return year;
        }

        public void setLuquxishu(String luquxishu) {
            this.luquxishu = luquxishu;
        }

        public void setPaimingxishu(String paimingxishu) {
            this.paimingxishu = paimingxishu;
        }

        public void setWeicixishu(String weicixishu) {
            this.weicixishu = weicixishu;
        }

        public void setXianchaxishu(String xianchaxishu) {
            this.xianchaxishu = xianchaxishu;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }

    /**
     * Shares only the year field with HLevelDataBean; its other six String fields differ, so rows
     * of the two types cannot be merged by field.
     */
    public static class MLevelDataBean {
        private String luqurenshu;
        private String renshubodong;
        private String weicibodong;
        private String xianchabodong;
        private String year;
        private String zuidiweici;
        private String zuidixiancha;

        public String getLuqurenshu() {
            return luqurenshu;
        }

        public String getRenshubodong() {
            return renshubodong;
        }

        public String getWeicibodong() {
            return weicibodong;
        }

        public String getXianchabodong() {
            return xianchabodong;
        }

        public String getYear() {
            return year;
        }

        public String getZuidiweici() {
            return zuidiweici;
        }

        public String getZuidixiancha() {
            return zuidixiancha;
        }

        public void setLuqurenshu(String luqurenshu) {
            this.luqurenshu = luqurenshu;
        }

        public void setRenshubodong(String renshubodong) {
            this.renshubodong = renshubodong;
        }

        public void setWeicibodong(String weicibodong) {
            this.weicibodong = weicibodong;
        }

        public void setXianchabodong(String xianchabodong) {
            this.xianchabodong = xianchabodong;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setZuidiweici(String zuidiweici) {
            this.zuidiweici = zuidiweici;
        }

        public void setZuidixiancha(String zuidixiancha) {
            this.zuidixiancha = zuidixiancha;
        }
    }
}
