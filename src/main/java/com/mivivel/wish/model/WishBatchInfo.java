/*
 * Holds a list of WishBatchItem batches plus a traceId and passes them between Android components
 * as a Parcelable; the nested batches are written and rebuilt through WishBatchItem's own
 * Parcelable code.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WishBatchInfo implements Parcelable {
	public List<WishBatchItem> list;
	public String traceId;

	protected WishBatchInfo(Parcel in) {
		// Needs WishBatchItem.CREATOR to rebuild each element, and the list must be read before
		// traceId because writeToParcel writes it first.
		list = in.createTypedArrayList(WishBatchItem.CREATOR);
		traceId = in.readString();
	}

	public static final Creator<WishBatchInfo> CREATOR = new Creator<WishBatchInfo>() {
		@Override
		public WishBatchInfo createFromParcel(Parcel in) {
			return new WishBatchInfo(in);
		}

		@Override
		public WishBatchInfo[] newArray(int size) {
			return new WishBatchInfo[size];
		}
	};

	public WishBatchInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeTypedList(list);
		parcel.writeString(traceId);
	}
}
