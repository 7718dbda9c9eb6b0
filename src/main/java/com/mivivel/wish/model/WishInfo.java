/*
 * Pairs a batch plan with its params and passes both as one Parcelable. writeToParcel writes plan
 * and then params with writeParcelable, and the Parcel constructor reads them back in that same
 * order.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 批次信息
 */

public class WishInfo implements Parcelable {
    // 志愿填报的批次
    public WishBatchInfo plan;
    // 志愿信息
    public ParamsInfo params;

    public WishInfo() {
    }

    protected WishInfo(Parcel in) {
        // Each read uses that class's loader so the right Creator is found; a null written by
        // writeParcelable reads back as null.
        plan = in.readParcelable(WishBatchInfo.class.getClassLoader());
        params = in.readParcelable(ParamsInfo.class.getClassLoader());
    }

    public static final Creator<WishInfo> CREATOR = new Creator<WishInfo>() {
        @Override
        public WishInfo createFromParcel(Parcel in) {
            return new WishInfo(in);
        }

        @Override
        public WishInfo[] newArray(int size) {
            return new WishInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(plan, flags);
        dest.writeParcelable(params, flags);
    }
}
