/*
 * Models one page of news items: code and status wrap a ResultBean that holds a hasNext flag and a
 * list of ListBean entries. All members are private fields reached through plain getters and
 * setters that store and return values unchanged, so the list is shared by reference. Unset
 * numbers read 0, flags read false and references stay null.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 资讯列表
 */
public class NewsInfo {

    /**
     * Int code that nothing here interprets; 0 when unset.
     */
    private int code;
    /**
     * Null until set, so getResult() must be checked before its list is read.
     */
    private ResultBean result;
    private int status;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class ResultBean {

        /**
         * Defaults to false, so an unset flag cannot be told apart from an explicit false.
         */
        private boolean hasNext;
        /**
         * Items in the order supplied, returned as the same list object rather than a copy.
         */
        private List<ListBean> list;

        public boolean isHasNext() {
            return hasNext;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One news item: its category, content and links, two long time values and its province.
         */
        public static class ListBean {

            /**
             * category and categoryId are stored separately; setting one does not change the
             * other.
             */
            private String category;
            private int categoryId;
            /**
             * Plain int with no allowed range enforced here.
             */
            private int collectionStatus;
            private String content;
            private String contentUrl;
            /**
             * dateCreated and lastUpdated are longs whose unit is not defined in this class; both
             * read 0 when unset.
             */
            private long dateCreated;
            /**
             * Held as a String, unlike the int categoryId and provinceId.
             */
            private String id;
            private long lastUpdated;
            /**
             * picUrl, contentUrl and shareUrl are independent strings, and any of them may be
             * null.
             */
            private String picUrl;
            private String province;
            private int provinceId;
            private String shareUrl;
            private String title;

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public int getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(int categoryId) {
                this.categoryId = categoryId;
            }

            public int getCollectionStatus() {
                return collectionStatus;
            }

            public void setCollectionStatus(int collectionStatus) {
                this.collectionStatus = collectionStatus;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getContentUrl() {
                return contentUrl;
            }

            public void setContentUrl(String contentUrl) {
                this.contentUrl = contentUrl;
            }

            public long getDateCreated() {
                return dateCreated;
            }

            public void setDateCreated(long dateCreated) {
                this.dateCreated = dateCreated;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public long getLastUpdated() {
                return lastUpdated;
            }

            public void setLastUpdated(long lastUpdated) {
                this.lastUpdated = lastUpdated;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public void setPicUrl(String picUrl) {
                this.picUrl = picUrl;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public int getProvinceId() {
                return provinceId;
            }

            public void setProvinceId(int provinceId) {
                this.provinceId = provinceId;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
