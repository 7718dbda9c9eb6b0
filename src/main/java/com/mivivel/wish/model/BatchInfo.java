/*
 * Parcelable wrapper for a list of BatchItem entries.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BatchInfo implements Parcelable{
    public ArrayList<BatchItem> detail;

    public BatchInfo() {
    }

    /**
     * readList fills the new list in place, using BatchItem's class loader so each element is
     * rebuilt through BatchItem.CREATOR. After reading, detail is always a non-null list.
     */
    protected BatchInfo(Parcel in) {
        detail = new ArrayList<>();
        in.readList(detail, BatchItem.class.getClassLoader());
    }

    public static final Creator<BatchInfo> CREATOR = new Creator<BatchInfo>() {
        @Override
        public BatchInfo createFromParcel(Parcel in) {
            return new BatchInfo(in);
        }

        @Override
        public BatchInfo[] newArray(int size) {
            return new BatchInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element as a tagged Parcelable value, which the readList in the
        // constructor expects.
        dest.writeList(detail);
    }
}
