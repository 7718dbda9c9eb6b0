/*
 * Describes one university's enrollment plan entry and is Parcelable so it can pass between
 * Android components. writeToParcel writes nine fields and the Parcel constructor reads them back
 * in the same order.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @类描述: 大学招生计划
 */

public class EnrollCollegeItem implements Parcelable {
    public String id;
    public String universityId;
    public String name;
    public int level;
    public String levelName;
    public String logo;
    /**
     * Boxed so it can be null; it is parceled with writeValue and readValue, which carry the null
     * through.
     */
    public Integer enrollment;
    public String universityName;
    public String code;

    public EnrollCollegeItem() {
    }


    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel has no field names; moving
     * one read shifts every later field into the wrong slot.
     */
    protected EnrollCollegeItem(Parcel in) {
        id = in.readString();
        universityId = in.readString();
        name = in.readString();
        level = in.readInt();
        levelName = in.readString();
        logo = in.readString();
        enrollment = (Integer) in.readValue(Integer.class.getClassLoader());
        universityName = in.readString();
        code = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild an instance or an array of them
     * from a Parcel.
     */
    public static final Creator<EnrollCollegeItem> CREATOR = new Creator<EnrollCollegeItem>() {
        @Override
        public EnrollCollegeItem createFromParcel(Parcel in) {
            return new EnrollCollegeItem(in);
        }

        @Override
        public EnrollCollegeItem[] newArray(int size) {
            return new EnrollCollegeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(universityId);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeString(logo);
        dest.writeValue(enrollment);
        dest.writeString(universityName);
        dest.writeString(code);
    }
}
