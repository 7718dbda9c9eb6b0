package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of one batch: its level and level name, university and major counts, an
 * availability flag, advice type ids, and two optional times held as boxed Long.
 */
public class BatchItem implements Parcelable{
    public int level;
    public String levelName;
    public int universityCount;
    public int majorCount;
    public boolean available;
    public int universityNum;
    public int majorNum;

    public String adviceTypeIds;
    public Long insureStartTime;
    public Long insureEndTime;

    public BatchItem() {
    }

    /**
     * Reads must follow writeToParcel exactly: level, levelName, universityCount, majorCount,
     * available, universityNum, majorNum, then adviceTypeIds and the two times.
     */
    protected BatchItem(Parcel in) {
        level = in.readInt();
        levelName = in.readString();
        universityCount = in.readInt();
        majorCount = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, matching the write below.
        available = in.readByte() != 0;
        universityNum = in.readInt();
        majorNum = in.readInt();

        adviceTypeIds = in.readString();
        // The times are boxed Long and go through readValue/writeValue, which add a type tag and
        // allow null. A primitive readLong could not represent an absent time.
        insureStartTime = (Long) in.readValue(Long.class.getClassLoader());
        insureEndTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<BatchItem> CREATOR = new Creator<BatchItem>() {
        @Override
        public BatchItem createFromParcel(Parcel in) {
            return new BatchItem(in);
        }

        @Override
        public BatchItem[] newArray(int size) {
            return new BatchItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeInt(universityCount);
        dest.writeInt(majorCount);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeInt(universityNum);
        dest.writeInt(majorNum);

        dest.writeString(adviceTypeIds);
        dest.writeValue(insureStartTime);
        dest.writeValue(insureEndTime);
    }
}
