/*
 * Represents one suggestion tied to a plan, with ids, level, type, code, university and major
 * indexes, a message and a status, and moves between Android components as a Parcelable. Fields
 * are written and read in declaration order, each with a matching Parcel type.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SuggestionItem implements Parcelable {
	public int id;
	public String userId;
	public int planId;
	public long timestamp;
	public int level;
	public int type;
	public int code;
	public int universityIndex;
	public int majorIndex;
	public String message;

	public int status;

	public SuggestionItem(){}

	protected SuggestionItem(Parcel in) {
		id = in.readInt();
		userId = in.readString();
		planId = in.readInt();
		// readLong must pair with writeLong: a long takes 8 bytes and an int 4, so reading
		// timestamp as an int would leave its other 4 bytes to be misread as level.
		timestamp = in.readLong();
		level = in.readInt();
		type = in.readInt();
		code = in.readInt();
		universityIndex = in.readInt();
		majorIndex = in.readInt();
		message = in.readString();
		status = in.readInt();
	}

	public static final Creator<SuggestionItem> CREATOR = new Creator<SuggestionItem>() {
		@Override
		public SuggestionItem createFromParcel(Parcel in) {
			return new SuggestionItem(in);
		}

		@Override
		public SuggestionItem[] newArray(int size) {
			return new SuggestionItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(id);
		parcel.writeString(userId);
		parcel.writeInt(planId);
		parcel.writeLong(timestamp);
		parcel.writeInt(level);
		parcel.writeInt(type);
		parcel.writeInt(code);
		parcel.writeInt(universityIndex);
		parcel.writeInt(majorIndex);
		parcel.writeString(message);
		parcel.writeInt(status);
	}
}
