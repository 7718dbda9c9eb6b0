/*
 * Holds a total count and a MajorItem list that can be passed between Android components as a
 * Parcelable or through Java serialization; CREATOR rebuilds it through the Parcel constructor.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class MajorCollegeItem implements Parcelable, Serializable {

    public int total;
    public ArrayList<MajorItem> list;

    public MajorCollegeItem() {
    }

    /**
     * Must read list and then total, mirroring writeToParcel; swapping the two reads would
     * misalign the stream.
     */
    protected MajorCollegeItem(Parcel in) {
        list = new ArrayList<>();
        in.readList(list, MajorItem.class.getClassLoader());
        total = in.readInt();
    }

    public static final Creator<MajorCollegeItem> CREATOR = new Creator<MajorCollegeItem>() {
        @Override
        public MajorCollegeItem createFromParcel(Parcel in) {
            return new MajorCollegeItem(in);
        }

        @Override
        public MajorCollegeItem[] newArray(int size) {
            return new MajorCollegeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList sends each MajorItem through writeValue, which stores it as a Serializable
        // value.
        dest.writeList(list);
        dest.writeInt(total);
    }
}
