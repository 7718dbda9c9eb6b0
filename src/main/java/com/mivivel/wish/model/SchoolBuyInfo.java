/*
 * Wraps one purchase/service record for a school, reached through getServe. ServeBean holds ids,
 * price figures and flags as plain fields, mixing int, long and String types, with no logic
 * relating them.
 */
package com.mivivel.wish.model;

public class SchoolBuyInfo {

    /**
     * Null until setServe is called, so getServe can return null.
     */
    private ServeBean serve;

    public ServeBean getServe() {
        return serve;
    }

    public void setServe(ServeBean serve) {
        this.serve = serve;
    }

    public static class ServeBean {
        private int agentTag;
        /**
         * An int rather than a boolean, so any integer value passes through unchanged.
         */
        private int bought;
        /**
         * canDeductedAmount, deductedPrice and deductibleAmount are separate ints; nothing here
         * computes one from the others.
         */
        private int canDeductedAmount;
        /**
         * The only String identifier here; id, levelId and provinceId are numbers.
         */
        private String dataServiceId;
        private int deductedPrice;
        private int deductibleAmount;
        /**
         * Held as long, while levelId and provinceId are int.
         */
        private long id;
        private int levelId;
        /**
         * originPrice is an int but price is a long, so assigning price back into an int needs an
         * explicit cast and may overflow for values above 2147483647.
         */
        private int originPrice;
        private long price;
        private int provinceId;

        public int getAgentTag() {
            return agentTag;
        }

        public int getBought() {
            return bought;
        }

        public int getCanDeductedAmount() {
            return canDeductedAmount;
        }

        public String getDataServiceId() {
            return dataServiceId;
        }

        public int getDeductedPrice() {
            return deductedPrice;
        }

        public int getDeductibleAmount() {
            return deductibleAmount;
        }

        public long getId() {
            return id;
        }

        public int getLevelId() {
            return levelId;
        }

        public int getOriginPrice() {
            return originPrice;
        }

        public long getPrice() {
            return price;
        }

        public int getProvinceId() {
            return provinceId;
        }

        public void setAgentTag(int agentTag) {
            this.agentTag = agentTag;
        }

        public void setBought(int bought) {
            this.bought = bought;
        }

        public void setCanDeductedAmount(int canDeductedAmount) {
            this.canDeductedAmount = canDeductedAmount;
        }

        public void setDataServiceId(String dataServiceId) {
            this.dataServiceId = dataServiceId;
        }

        public void setDeductedPrice(int deductedPrice) {
            this.deductedPrice = deductedPrice;
        }

        public void setDeductibleAmount(int deductibleAmount) {
            this.deductibleAmount = deductibleAmount;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public void setOriginPrice(int originPrice) {
            this.originPrice = originPrice;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public void setProvinceId(int provinceId) {
            this.provinceId = provinceId;
        }
    }
}
