/*
 * Mutable holder for an int total, a MembershipBean and a list of nested ListBean records, all
 * reached through plain get and set pairs with no logic. Values are returned exactly as set, with
 * 0, false or null before the first set. The list is kept by reference without copying.
 */
package com.mivivel.wish.model;

import java.util.List;

public class WishTabInfo {

    /**
     * total is stored independently of list, so getTotal() can be 5 while getList().size() is 2;
     * code should not assume they match.
     */
    private int total;
    /**
     * Null until setMembership is called.
     */
    private MembershipBean membership;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public MembershipBean getMembership() {
        return membership;
    }

    public void setMembership(MembershipBean membership) {
        this.membership = membership;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class MembershipBean {
        private boolean charging;
        /**
         * Under JavaBeans naming, the isIsExperience and setIsExperience pair exposes a property
         * named isExperience, matching the field. Both booleans in this class default to false.
         */
        private boolean isExperience;
        private int level;

        public boolean isCharging() {
            return charging;
        }

        public void setCharging(boolean charging) {
            this.charging = charging;
        }

        public boolean isIsExperience() {
            return isExperience;
        }

        public void setIsExperience(boolean isExperience) {
            this.isExperience = isExperience;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    public static class ListBean {
        private int auditCount;
        /**
         * The long fields auditEndTime, auditOperationTime, auditStartTime, dateCreated and
         * lastUpdated are stored as raw numbers, and nothing here checks their order, so
         * auditStartTime may exceed auditEndTime.
         */
        private long auditEndTime;
        private long auditOperationTime;
        private long auditStartTime;
        private long dateCreated;
        /**
         * id is an int, unlike the String identifiers in the other model classes here, and it
         * reads 0 when unset.
         */
        private int id;
        private long lastUpdated;
        /**
         * level/levelName and status/statusName are independent pairs. Setting the number never
         * changes the text, so both must be set together to stay consistent.
         */
        private int level;
        private String levelName;
        private String name;
        /**
         * source and type are bare ints with no range check; the setters store any value,
         * including negatives.
         */
        private int source;
        private int status;
        private String statusName;
        private int type;

        public int getAuditCount() {
            return auditCount;
        }

        public void setAuditCount(int auditCount) {
            this.auditCount = auditCount;
        }

        public long getAuditEndTime() {
            return auditEndTime;
        }

        public void setAuditEndTime(long auditEndTime) {
            this.auditEndTime = auditEndTime;
        }

        public long getAuditOperationTime() {
            return auditOperationTime;
        }

        public void setAuditOperationTime(long auditOperationTime) {
            this.auditOperationTime = auditOperationTime;
        }

        public long getAuditStartTime() {
            return auditStartTime;
        }

        public void setAuditStartTime(long auditStartTime) {
            this.auditStartTime = auditStartTime;
        }

        public long getDateCreated() {
            return dateCreated;
        }

        public void setDateCreated(long dateCreated) {
            this.dateCreated = dateCreated;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        public void setLastUpdated(long lastUpdated) {
            this.lastUpdated = lastUpdated;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
