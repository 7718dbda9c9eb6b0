/*
 * Holds one wish-plan record and passes it between Android components as a Parcelable. The Parcel
 * constructor reads the same fields, with the same int, long and String types, in the order
 * writeToParcel writes them, so both must change together. WishPlanItemSort orders these records
 * by lastUpdated.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 所有批次的志愿填报列表
 */

public class WishPlanItem implements Parcelable {
    // 此处识别的id要用
    public int id;
    public String name;
    public int source;
    /**
     * The time fields are longs; WishPlanItemSort multiplies lastUpdated by 1000 before building a
     * Date, so it treats that value as seconds.
     */
    public long dateCreated;

    public long lastUpdated;
    public String levelName;
    public int level;
    public long auditStartTime;
    public long auditEndTime;

    public long auditOperationTime;
    public String msg;
    public int status;

    public WishPlanItem() {
    }

    /**
     * String fields may be null and round-trip as null; the numeric fields are primitives and
     * default to 0.
     */
    protected WishPlanItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        source = in.readInt();
        dateCreated = in.readLong();
        lastUpdated = in.readLong();
        levelName = in.readString();
        level = in.readInt();
        auditStartTime = in.readLong();
        auditEndTime = in.readLong();
        auditOperationTime = in.readLong();
        msg = in.readString();
        status = in.readInt();
    }

    public static final Creator<WishPlanItem> CREATOR = new Creator<WishPlanItem>() {
        @Override
        public WishPlanItem createFromParcel(Parcel in) {
            return new WishPlanItem(in);
        }

        @Override
        public WishPlanItem[] newArray(int size) {
            return new WishPlanItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(source);
        dest.writeLong(dateCreated);
        dest.writeLong(lastUpdated);
        dest.writeString(levelName);
        dest.writeInt(level);
        dest.writeLong(auditStartTime);
        dest.writeLong(auditEndTime);
        dest.writeLong(auditOperationTime);
        dest.writeString(msg);
        dest.writeInt(status);
    }
}
