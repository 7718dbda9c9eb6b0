/*
 * Membership state made of an int level and two booleans, passed between Android components as a
 * Parcelable through CREATOR.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberShip implements Parcelable {

    /**
     * Reads 0 when the instance comes from the no-argument constructor.
     */
    public int level;
    // 是否体验会员
    public boolean experience;
    // 所在专案是否收费
    public boolean charging;

    public MemberShip() {
    }

    /**
     * Reads level, experience and charging, matching writeToParcel. Any new field must be added
     * to both in the same order.
     */
    protected MemberShip(Parcel in) {
        level = in.readInt();
        experience = in.readByte() != 0;
        charging = in.readByte() != 0;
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
        // Each boolean is stored as one byte, 1 for true and 0 for false; the constructor treats
        // any nonzero byte as true.
        dest.writeByte((byte) (experience ? 1 : 0));
        dest.writeByte((byte) (charging ? 1 : 0));
    }
}
