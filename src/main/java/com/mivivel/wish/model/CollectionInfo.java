package com.mivivel.wish.model;

import java.util.List;

/**
 * Bean tree for a paged list of collected entries. An outer object carries code, status and a
 * result; the result holds a hasNext flag and the entries for one page. Fields are private and
 * reached only through getters and setters, none of which validate their input.
 */
public class CollectionInfo {

    private int code;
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

    /**
     * Static nested class, so it can be created without an outer CollectionInfo instance.
     */
    public static class ResultBean {

        /**
         * Defaults to false when never set.
         */
        private boolean hasNext;
        /**
         * Stays null until set, so callers must check it before iterating.
         */
        private List<CollectionsBean> collections;

        /**
         * Returns the held list itself, so changing the returned list changes this object.
         */
        public List<CollectionsBean> getCollections() {
            return collections;
        }

        public boolean isHasNext() {
            return hasNext;
        }

        public void setCollections(List<CollectionsBean> collections) {
            this.collections = collections;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        /**
         * One collected entry. Its ids are strings and lastUpdated is a long; itemType is an int
         * that is 0 when never set.
         */
        public static class CollectionsBean {

            private String id;
            private String title;
            private String itemId;
            private String typeName;
            private String userId;
            private long lastUpdated;
            private int itemType;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getItemId() {
                return itemId;
            }

            public String getTypeName() {
                return typeName;
            }

            public String getUserId() {
                return userId;
            }

            public long getLastUpdated() {
                return lastUpdated;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setItemId(String itemId) {
                this.itemId = itemId;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setLastUpdated(long lastUpdated) {
                this.lastUpdated = lastUpdated;
            }

            public int getItemType() {
                return itemType;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }
        }
    }
}
