package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable plan entry holding name, id and code strings plus two optional Integer values.
 */
public class CollegePlanDetailItem implements Parcelable {
    public String name;
    public String id;
    public String code;
    public Integer enrollment;
    public Integer probability;

    public CollegePlanDetailItem() {
    }

    /**
     * Reads in the same order writeToParcel writes: name, id, code, enrollment, probability.
     * Changing only one side shifts every later field.
     */
    protected CollegePlanDetailItem(Parcel in) {
        name = in.readString();
        id = in.readString();
        code = in.readString();
        // readValue/writeValue carry a type tag, so a null Integer comes back as null rather than
        // 0.
        enrollment = (Integer) in.readValue(Integer.class.getClassLoader());
        probability = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<CollegePlanDetailItem> CREATOR = new Creator<CollegePlanDetailItem>() {
        @Override
        public CollegePlanDetailItem createFromParcel(Parcel in) {
            return new CollegePlanDetailItem(in);
        }

        @Override
        public CollegePlanDetailItem[] newArray(int size) {
            return new CollegePlanDetailItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(code);
        dest.writeValue(enrollment);
        dest.writeValue(probability);
    }

}
