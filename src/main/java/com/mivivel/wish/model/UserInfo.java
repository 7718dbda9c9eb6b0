/*
 * Holds a user's profile (identity, contact, location, school, subject, membership and score
 * fields) and passes it between Android components as a Parcelable. The Parcel constructor reads
 * the twenty fields in the same order and with the same types that writeToParcel writes them:
 * sixteen Strings and four ints, with score kept as a String here.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	public String id;
	public String mobile;
	public String nation;
	public int nationId;
	public String nickname;
	public String name;
	public String province;
	public int provinceId;
	public String subject;
	public String profilePic;
	public int subjectId;
	public int memberLevel;
	public String schoolId;
	public String schoolName;
	public String grade;
	public String cityCode;
	public String districtCode;
	public String cityName;
	public String districtName;
	public String score;

	/**
	 * Reads by position only, so any new field must be added at the same place in writeToParcel;
	 * one read out of step, such as readInt where a String was written, garbles every later field.
	 */
	protected UserInfo(Parcel in) {
		id = in.readString();
		mobile = in.readString();
		nation = in.readString();
		nationId = in.readInt();
		nickname = in.readString();
		name = in.readString();
		province = in.readString();
		provinceId = in.readInt();
		subject = in.readString();
		profilePic = in.readString();
		subjectId = in.readInt();
		memberLevel = in.readInt();
		schoolId = in.readString();
		schoolName = in.readString();
		grade = in.readString();
		cityCode = in.readString();
		districtCode = in.readString();
		cityName = in.readString();
		districtName = in.readString();
		score = in.readString();
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * Starts with every String null and every int 0, for callers that fill the fields directly.
	 */
	public UserInfo(){}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(mobile);
		parcel.writeString(nation);
		parcel.writeInt(nationId);
		parcel.writeString(nickname);
		parcel.writeString(name);
		parcel.writeString(province);
		parcel.writeInt(provinceId);
		parcel.writeString(subject);
		parcel.writeString(profilePic);
		parcel.writeInt(subjectId);
		parcel.writeInt(memberLevel);
		parcel.writeString(schoolId);
		parcel.writeString(schoolName);
		parcel.writeString(grade);
		parcel.writeString(cityCode);
		parcel.writeString(districtCode);
		parcel.writeString(cityName);
		parcel.writeString(districtName);
		parcel.writeString(score);
	}
}
