/*
 * Holds a list of push message records, each with an alert string, ids, a category, a read marker,
 * a time and several single-letter fields. The wrapper only stores and returns the list; each
 * DatasBean is a plain holder with a getter and setter per field.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 推送消息model
 */
public class PushMsgInfo {

    /**
     * Null until set; nothing here replaces a missing list with an empty one.
     */
    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * Fields c, r, s and t keep their names as they stand, so accessors are getC, getR, getS and
     * getT.
     */
    public static class DatasBean {
        private String alert;
        private String c;
        private int category;
        private int id;
        private int r;
        /**
         * An int rather than a boolean, so any integer value is accepted and kept unchanged.
         */
        private int readed;
        private String s;
        private int t;
        /**
         * A long, so timestamp values beyond the int range fit without overflow.
         */
        private long time;

        public String getAlert() {
            return alert;
        }

        public String getC() {
            return c;
        }

        public int getCategory() {
            return category;
        }

        public int getId() {
            return id;
        }

        public int getR() {
            return r;
        }

        public int getReaded() {
            return readed;
        }

        public String getS() {
            return s;
        }

        public int getT() {
            return t;
        }

        public long getTime() {
            return time;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setR(int r) {
            this.r = r;
        }

        public void setReaded(int readed) {
            this.readed = readed;
        }

        public void setS(String s) {
            this.s = s;
        }

        public void setT(int t) {
            this.t = t;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
