/*
 * Summarizes a lecture for lists and is Parcelable so it can pass between Android components.
 * writeToParcel and the Parcel constructor handle the same eight fields in the same order.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LectureItem implements Parcelable {

    public boolean bought;
    public String id;
    public String listPic;
    public long price;
    public int provinceId;
    public long pv;
    public String summary;
    public String title;

    public LectureItem() {
    }

    /**
     * The read order must match writeToParcel exactly, since a Parcel holds values with no field
     * names.
     */
    protected LectureItem(Parcel in) {
        // A boolean is parceled as a byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        bought = in.readByte() != 0;
        id = in.readString();
        listPic = in.readString();
        price = in.readLong();
        provinceId = in.readInt();
        pv = in.readLong();
        summary = in.readString();
        title = in.readString();
    }

    public static final Creator<LectureItem> CREATOR = new Creator<LectureItem>() {
        @Override
        public LectureItem createFromParcel(Parcel in) {
            return new LectureItem(in);
        }

        @Override
        public LectureItem[] newArray(int size) {
            return new LectureItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (bought ? 1 : 0));
        dest.writeString(id);
        dest.writeString(listPic);
        dest.writeLong(price);
        dest.writeInt(provinceId);
        dest.writeLong(pv);
        dest.writeString(summary);
        dest.writeString(title);
    }
}
