/*
 * A major's key and value pair that can travel in an Intent or Bundle as a Parcelable.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @类描述: 招生专业（key 专业编号, value 专业名称）
 */

public class EnrollCollegeMajorItem implements Parcelable {
    public String key;
    public String value;

    public EnrollCollegeMajorItem() {
    }

    public EnrollCollegeMajorItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads key, then value, in the same order writeToParcel writes them; changing one order
     * without the other would swap the two fields.
     */
    protected EnrollCollegeMajorItem(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    /**
     * Parcelable requires CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<EnrollCollegeMajorItem> CREATOR = new Creator<EnrollCollegeMajorItem>() {
        @Override
        public EnrollCollegeMajorItem createFromParcel(Parcel in) {
            return new EnrollCollegeMajorItem(in);
        }

        @Override
        public EnrollCollegeMajorItem[] newArray(int size) {
            return new EnrollCollegeMajorItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
