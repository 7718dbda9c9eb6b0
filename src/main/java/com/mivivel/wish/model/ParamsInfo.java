/*
 * Holds a plan's filter values as fifteen nullable Strings and makes them Parcelable so they can
 * travel in a Parcel. writeToParcel writes them, and the Parcel constructor reads them back by
 * position.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专案的属性信息
 */
public class ParamsInfo implements Parcelable {

    /**
     * Leaves every field null; callers fill the public fields directly.
     */
    public ParamsInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, not the field declaration order. A mismatch
     * silently shifts values; for example, swapping score and ranking in only one place puts the
     * rank into score.
     */
    protected ParamsInfo(Parcel in) {
        majorIds = in.readString();
        score = in.readString();
        additionalLevels = in.readString();
        locationId = in.readString();
        ranking = in.readString();
        universityTags = in.readString();
        cityIds = in.readString();
        projectId = in.readString();
        locationName = in.readString();
        subjectId = in.readString();
        universityTypes = in.readString();
        provinceIds = in.readString();
        universityTagIds = in.readString();
        universityTypeIds = in.readString();
        levelIds = in.readString();
    }


    /**
     * 专业ID
     */
    public String majorIds;
    /**
     * 分数
     */
    public String score;
    /**
     * 位次
     */
    public String ranking;
    /**
     * 附加层次
     */
    public String additionalLevels;
    /**
     * 院校标签
     */
    public String universityTags;
    /**
     * 城市ID
     */
    public String cityIds;
    /**
     * 专案ID
     */
    public String projectId;
    /**
     * 地区名称
     */
    public String locationName;
    /**
     * 选考科目ID
     */
    public String subjectId;
    /**
     * 院校类型
     */
    public String universityTypes;
    /**
     * 省份ID
     */
    public String provinceIds;
    /**
     * 院校标签ID
     */
    public String universityTagIds;
    /**
     * 院校类型ID
     */
    public String universityTypeIds;
    /**
     * 地区ID
     */
    public String locationId;
    /**
     * 层次ID
     */
    public String levelIds;

    /**
     * Android unparcels through this static field: createFromParcel calls the protected
     * constructor, and newArray returns an array of the given size filled with null.
     */
    public static final Creator<ParamsInfo> CREATOR = new Creator<ParamsInfo>() {
        @Override
        public ParamsInfo createFromParcel(Parcel in) {
            return new ParamsInfo(in);
        }

        @Override
        public ParamsInfo[] newArray(int size) {
            return new ParamsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written by position with no names, so a new field must be added at the same
        // spot here and in the constructor. writeString accepts null, and readString gives the
        // null back.
        dest.writeString(majorIds);
        dest.writeString(score);
        dest.writeString(additionalLevels);
        dest.writeString(locationId);
        dest.writeString(ranking);
        dest.writeString(universityTags);
        dest.writeString(cityIds);
        dest.writeString(projectId);
        dest.writeString(locationName);
        dest.writeString(subjectId);
        dest.writeString(universityTypes);
        dest.writeString(provinceIds);
        dest.writeString(universityTagIds);
        dest.writeString(universityTypeIds);
        dest.writeString(levelIds);
    }
}
