/*
 * Holds one batch of a wish list (its level and name, counts, a list of WishCollegeItem entries,
 * an index, advice type ids and a status with its name) and passes it between components as a
 * Parcelable. The Parcel constructor and writeToParcel share one order that places adviceTypeIds
 * third, not where it is declared.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WishBatchItem implements Parcelable {
	public int level;
	public String levelName;
	/**
	 * Stored as set; nothing here derives it from university.size().
	 */
	public int universityNum;
	public int majorNum;
	public List<WishCollegeItem> university;
	public int index;
	public String adviceTypeIds;
	// 审核状态及名称
	public int status;
	public String statusName;

	/**
	 * Reads must match writeToParcel position by position, and university is rebuilt element by
	 * element through WishCollegeItem.CREATOR.
	 */
	protected WishBatchItem(Parcel in) {
		level = in.readInt();
		levelName = in.readString();
		adviceTypeIds = in.readString();
		universityNum = in.readInt();
		majorNum = in.readInt();
		university = in.createTypedArrayList(WishCollegeItem.CREATOR);
		index = in.readInt();
		status = in.readInt();
		statusName = in.readString();
	}

	public static final Creator<WishBatchItem> CREATOR = new Creator<WishBatchItem>() {
		@Override
		public WishBatchItem createFromParcel(Parcel in) {
			return new WishBatchItem(in);
		}

		@Override
		public WishBatchItem[] newArray(int size) {
			return new WishBatchItem[size];
		}
	};

	public WishBatchItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(level);
		parcel.writeString(levelName);
		parcel.writeString(adviceTypeIds);
		parcel.writeInt(universityNum);
		parcel.writeInt(majorNum);
		parcel.writeTypedList(university);
		parcel.writeInt(index);
		parcel.writeInt(status);
		parcel.writeString(statusName);
	}
}
