/*
 * Carries a filter selection for three groups (major, college and area), each as parallel id and
 * name lists plus a map string and a count, and moves it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the twelve fields in the same
 * order with matching types, because a Parcel has no field names and is read back purely by
 * position.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SelectPreItem implements Parcelable {

	public SelectPreItem(){}
	public ArrayList<String> majorIdSelect;
	public ArrayList<String> majorNameSelect;
	public String majorMap;
	public int majorNum;
	public ArrayList<String> collegeIdSelect;
	public ArrayList<String> collegeNameSelect;
	public String collegeMap;
	public int collegeTypeNum;

	public ArrayList<String> areaIdSelect;
	public ArrayList<String> areaNameSelect;
	public String areaMap;
	public int areaTypeNum;

	/**
	 * Inserting a field here but not in writeToParcel shifts every later read, so majorNum's int
	 * would be taken as the start of collegeIdSelect.
	 */
	protected SelectPreItem(Parcel in) {
		majorIdSelect = in.createStringArrayList();
		majorNameSelect = in.createStringArrayList();
		majorMap = in.readString();
		majorNum = in.readInt();
		collegeIdSelect = in.createStringArrayList();
		collegeNameSelect = in.createStringArrayList();
		collegeMap = in.readString();
		collegeTypeNum = in.readInt();
		areaIdSelect = in.createStringArrayList();
		areaNameSelect = in.createStringArrayList();
		areaMap = in.readString();
		areaTypeNum = in.readInt();
	}

	/**
	 * Android looks this up by the name CREATOR when unparceling, so it must stay public, static
	 * and final.
	 */
	public static final Creator<SelectPreItem> CREATOR = new Creator<SelectPreItem>() {
		@Override
		public SelectPreItem createFromParcel(Parcel in) {
			return new SelectPreItem(in);
		}

		@Override
		public SelectPreItem[] newArray(int size) {
			return new SelectPreItem[size];
		}
	};

	/**
	 * Zero declares that the parceled contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeStringList(majorIdSelect);
		parcel.writeStringList(majorNameSelect);
		parcel.writeString(majorMap);
		parcel.writeInt(majorNum);
		parcel.writeStringList(collegeIdSelect);
		parcel.writeStringList(collegeNameSelect);
		parcel.writeString(collegeMap);
		parcel.writeInt(collegeTypeNum);
		parcel.writeStringList(areaIdSelect);
		parcel.writeStringList(areaNameSelect);
		parcel.writeString(areaMap);
		parcel.writeInt(areaTypeNum);
	}

}
