package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of a college with its name, level, level name and two id strings.
 */
public class CollegeProbabilityItem implements Parcelable {
    public String name;
    public int level;
    public String levelName;

    public String universityId;
    public String id;

    public CollegeProbabilityItem() {
    }

    /**
     * Reads in the order writeToParcel writes: name, level, levelName, universityId, id. Both
     * sides must be changed together.
     */
    protected CollegeProbabilityItem(Parcel in) {
        name = in.readString();
        // level is a primitive int written with writeInt, so it is always present and can never be
        // null, unlike the string fields.
        level = in.readInt();
        levelName = in.readString();
        universityId = in.readString();
        id = in.readString();
    }

    public static final Creator<CollegeProbabilityItem> CREATOR = new Creator<CollegeProbabilityItem>() {
        @Override
        public CollegeProbabilityItem createFromParcel(Parcel in) {
            return new CollegeProbabilityItem(in);
        }

        @Override
        public CollegeProbabilityItem[] newArray(int size) {
            return new CollegeProbabilityItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeString(universityId);
        dest.writeString(id);
    }
}
