/*
 * Describes a project with an int id, a name, a description and three int settings, and makes it
 * Parcelable by writing and reading them in one fixed order.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 项目信息
 */
public class ProjectItem implements Parcelable {

    public int id;
    public String name;
    /**
     * 项目(专案)描述
     */
    public String description;
    /**
     * 收费配置
     */
    public int charging;
    /**
     * 模拟体验数据源
     */
    public int simulateDatasource;

    public int collegeEntranceDatasource;

    public ProjectItem() {

    }

    /**
     * Mirrors the order of writeToParcel: an int, two strings, then three ints; reading in any
     * other order mixes up the values.
     */
    protected ProjectItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        charging = in.readInt();
        simulateDatasource = in.readInt();
        collegeEntranceDatasource = in.readInt();
    }

    /**
     * Static creator that Android uses to rebuild instances; newArray yields an array of nulls.
     */
    public static final Creator<ProjectItem> CREATOR = new Creator<ProjectItem>() {
        @Override
        public ProjectItem createFromParcel(Parcel in) {
            return new ProjectItem(in);
        }

        @Override
        public ProjectItem[] newArray(int size) {
            return new ProjectItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(charging);
        dest.writeInt(simulateDatasource);
        dest.writeInt(collegeEntranceDatasource);
    }
}
