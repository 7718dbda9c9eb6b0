/*
 * Groups four year-indexed series plus a single integer for one institution. Each series is a list
 * of small value/year pairs, read back through the matching getter. Nothing here sorts, filters or
 * checks the lists: they come back exactly as stored, in stored order, and stay null until set.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 高校数据model
 */
public class DataInfo {

    /**
     * Plain int, so an unset fencha reads as 0.
     */
    private int fencha;
    /**
     * The list reference is stored and returned as given; changes a caller makes to it are seen
     * through the getter too.
     */
    private List<JihuafenxiBean> jihuafenxi;
    private List<LuqufenshufenxiBean> luqufenshufenxi;
    private List<LuqushufenxiBean> luqushufenxi;
    /**
     * Like the other three lists, this one may be null, empty, or hold several entries for one
     * year; nothing here enforces one entry per year.
     */
    private List<ToudangfenxiBean> toudangfenxi;

    public int getFencha() {
        return fencha;
    }

    public List<JihuafenxiBean> getJihuafenxi() {
        return jihuafenxi;
    }

    public List<LuqufenshufenxiBean> getLuqufenshufenxi() {
        return luqufenshufenxi;
    }

    public List<LuqushufenxiBean> getLuqushufenxi() {
        return luqushufenxi;
    }

    public List<ToudangfenxiBean> getToudangfenxi() {
        return toudangfenxi;
    }

    public void setFencha(int fencha) {
        this.fencha = fencha;
    }

    public void setJihuafenxi(List<JihuafenxiBean> jihuafenxi) {
        this.jihuafenxi = jihuafenxi;
    }

    public void setLuqufenshufenxi(List<LuqufenshufenxiBean> luqufenshufenxi) {
        this.luqufenshufenxi = luqufenshufenxi;
    }

    public void setLuqushufenxi(List<LuqushufenxiBean> luqushufenxi) {
        this.luqushufenxi = luqushufenxi;
    }

    public void setToudangfenxi(List<ToudangfenxiBean> toudangfenxi) {
        this.toudangfenxi = toudangfenxi;
    }

    /**
     * All four nested bean classes have the same two int fields, but they are distinct types, so a
     * List of one cannot be assigned to another series field without conversion.
     */
    public static class LuqushufenxiBean {

        private int value;
        private int year;

        public int getValue() {
            return value;
        }

        public int getYear() {
            return year;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    public static class LuqufenshufenxiBean {

        private int value;
        private int year;

        public int getValue() {
            return value;
        }

        public int getYear() {
            return year;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    public static class JihuafenxiBean {

        private int value;
        private int year;

        public int getValue() {
            return value;
        }

        public int getYear() {
            return year;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    public static class ToudangfenxiBean {

        private int value;
        private int year;

        public int getValue() {
            return value;
        }

        public int getYear() {
            return year;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }
}
