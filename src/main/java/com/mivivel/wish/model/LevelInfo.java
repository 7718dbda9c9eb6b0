/*
 * Holds a university-level response: code and status ints plus a ResultBean whose detail list
 * carries DetailBean entries, each describing one level. Every class here implements Serializable,
 * and DetailBean is also Parcelable so a single entry can go through an Android Parcel.
 * DetailBean's Parcel constructor reads its eleven fields in exactly the order writeToParcel
 * writes them, and those two methods must change together whenever a field is added or moved.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * @类描述: 大学等级信息
 */

public class LevelInfo implements Serializable {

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
     * Serializable like LevelInfo, since LevelInfo's result field is part of its serialized state
     * and must be serializable too.
     */
    public static class ResultBean implements Serializable {
        private List<DetailBean> detail;

        public List<DetailBean> getDetail() {
            return detail;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        /**
         * Implements both interfaces, so one object can go either way; the two paths are separate,
         * and a new field must be added to the Parcel constructor and writeToParcel by hand.
         */
        public static class DetailBean implements Parcelable, Serializable {

            /**
             * Android looks up this public static CREATOR to rebuild a DetailBean or an array of
             * them from a Parcel.
             */
            public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
                @Override
                public DetailBean createFromParcel(Parcel in) {
                    return new DetailBean(in);
                }

                @Override
                public DetailBean[] newArray(int size) {
                    return new DetailBean[size];
                }
            };
            // 等级值
            private int level;
            // 等级名称
            private String levelName;
            // 大学数量
            private int universityCount;
            /**
             * majorCount sits beside majorNum and universityCount beside universityNum; each is
             * stored on its own and nothing here derives one from another.
             */
            private int majorCount;
            private boolean recommend;
            private int universityNum;
            private int majorNum;
            /**
             * Kept as a single string and not split here.
             */
            private String adviceTypeIds;
            private boolean available;
            // 保险 开始时间
            private Long insureStartTime;
            // 保险结束
            private Long insureEndTime;

            public DetailBean() {
            }

            /**
             * Must read in writeToParcel's order: int, string, two ints, a byte, two ints, string,
             * a byte, then the two Long values.
             */
            protected DetailBean(Parcel in) {
                level = in.readInt();
                levelName = in.readString();
                universityCount = in.readInt();
                majorCount = in.readInt();
                // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
                recommend = in.readByte() != 0;
                universityNum = in.readInt();
                majorNum = in.readInt();
                adviceTypeIds = in.readString();
                available = in.readByte() != 0;
                // readValue with Long's class loader yields a Long or null, matching the
                // writeValue calls that wrote it.
                insureStartTime = (Long) in.readValue(Long.class.getClassLoader());
                insureEndTime = (Long) in.readValue(Long.class.getClassLoader());
            }

            @Override
            public int describeContents() {
                // No file descriptors are written, so no content flags are reported.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(level);
                dest.writeString(levelName);
                dest.writeInt(universityCount);
                dest.writeInt(majorCount);
                // Both flags go out as single bytes, 1 for true and 0 for false.
                dest.writeByte(recommend ? (byte) 1 : 0);
                dest.writeInt(universityNum);
                dest.writeInt(majorNum);
                dest.writeString(adviceTypeIds);
                dest.writeByte((byte) (available ? 1 : 0));
                // writeValue records a type tag before the value, so a null Long survives the
                // round trip.
                dest.writeValue(insureStartTime);
                dest.writeValue(insureEndTime);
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

            public int getUniversityCount() {
                return universityCount;
            }

            public void setUniversityCount(int universityCount) {
                this.universityCount = universityCount;
            }

            public int getMajorCount() {
                return majorCount;
            }

            public void setMajorCount(int majorCount) {
                this.majorCount = majorCount;
            }

            public boolean isRecommend() {
                return recommend;
            }

            public void setRecommend(boolean recommend) {
                this.recommend = recommend;
            }

            public int getUniversityNum() {
                return universityNum;
            }

            public void setUniversityNum(int universityNum) {
                this.universityNum = universityNum;
            }

            public int getMajorNum() {
                return majorNum;
            }

            public void setMajorNum(int majorNum) {
                this.majorNum = majorNum;
            }

            public String getAdviceTypeIds() {
                return adviceTypeIds;
            }

            public void setAdviceTypeIds(String adviceTypeIds) {
                this.adviceTypeIds = adviceTypeIds;
            }

            public boolean isAvailable() {
                return available;
            }

            public void setAvailable(boolean available) {
                this.available = available;
            }

            public Long getInsureStartTime() {
                return insureStartTime;
            }

            public void setInsureStartTime(Long insureStartTime) {
                this.insureStartTime = insureStartTime;
            }

            public Long getInsureEndTime() {
                return insureEndTime;
            }

            public void setInsureEndTime(Long insureEndTime) {
                this.insureEndTime = insureEndTime;
            }
        }
    }
}
