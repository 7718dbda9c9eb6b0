/*
 * Holds one page of invite records: a list of entries, each a creation time and a mobile string,
 * plus a flag for whether another page follows. Callers read datas and hasNext together to decide
 * whether to fetch more.
 */
package com.mivivel.wish.model;

import java.util.List;

public class InviteInfo {
    private List<DatasBean> datas;
    /**
     * Defaults to false, so an unset flag means no further page.
     */
    private boolean hasNext;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public static class DatasBean {
        private long dateCreated;
        private String mobile;

        public long getDateCreated() {
            return dateCreated;
        }

        public String getMobile() {
            return mobile;
        }

        public void setDateCreated(long dateCreated) {
            this.dateCreated = dateCreated;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
