package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberShip implements Parcelable {

    public int level;

    /**
     * The no-arg constructor leaves level at 0.
     */
    public MemberShip() {
    }

    /**
     * Reads only level, matching writeToParcel. Any new field must be added to both in the same
     * order.
     */
    protected MemberShip(Parcel in) {
        level = in.readInt();
    }

    public static final Creator<MemberShip> CREATOR = new Creator<MemberShip>() {
        @Override
        public MemberShip createFromParcel(Parcel in) {
            return new MemberShip(in);
        }

        @Override
        public MemberShip[] newArray(int size) {
            return new MemberShip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
    }
}
