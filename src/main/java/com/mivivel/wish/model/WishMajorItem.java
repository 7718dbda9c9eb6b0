/*
 * Carries one major entry of a wish list, with its university's ids and its own position fields,
 * across Android components as a Parcelable. WishCollegeItem embeds a list of these and rebuilds
 * them through CREATOR. The Parcel constructor must read fields in the same order and with the
 * same types as writeToParcel writes them, or all later fields shift. Equality and hashing depend
 * only on majorId, so entries with the same majorId count as the same major whatever their
 * university or position.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 志愿专业的item
 */

public class WishMajorItem implements Parcelable {
    public String name;
    public String code;
    /**
     * probability, enrollment and adviceType are nullable and go through writeValue and readValue
     * so that null is kept; the int fields are written with writeInt and default to 0 when never
     * set.
     */
    public Integer probability;
    public Integer enrollment;
    public Integer adviceType;
    public String universityId;
    public int universityRelationshipId;
    public String majorId;
    public int majorRelationshipId;
    public String languageRequirement;
    public String schoolSystem;
    public String tuition;
    public int majorRejected;
    public String majorCourseRequirement;
    public boolean matched;
    public String matchedMajorIds;
    public String matchedTypeIds;
    public String matchedProvinceIds;
    // 从传递过来的
    public int index;
    public int levelPos;
    public int collegePos;
    public int level;
    public String levelName;
    /*是否服务器勾选的这个专业*/
    public boolean isCheckServer = false;


    public WishMajorItem() {
    }

    protected WishMajorItem(Parcel in) {
        name = in.readString();
        code = in.readString();
        probability = (Integer) in.readValue(Integer.class.getClassLoader());
        enrollment = (Integer) in.readValue(Integer.class.getClassLoader());
        adviceType = (Integer) in.readValue(Integer.class.getClassLoader());
        universityId = in.readString();
        // Unlike WishCollegeItem, universityRelationshipId is an int here, so it is read with
        // readInt to match writeInt.
        universityRelationshipId = in.readInt();
        majorId = in.readString();
        majorRelationshipId = in.readInt();
        languageRequirement = in.readString();
        schoolSystem = in.readString();
        tuition = in.readString();
        majorRejected = in.readInt();
        majorCourseRequirement = in.readString();
        // Booleans are stored as a byte of 1 or 0; any nonzero byte reads as true.
        matched = in.readByte() != 0;
        matchedMajorIds = in.readString();
        matchedTypeIds = in.readString();
        matchedProvinceIds = in.readString();
        index = in.readInt();
        levelPos = in.readInt();
        collegePos = in.readInt();
        level = in.readInt();
        levelName = in.readString();
        // Read last, matching its position at the end of writeToParcel.
        isCheckServer = in.readByte() != 0;
    }

    public static final Creator<WishMajorItem> CREATOR = new Creator<WishMajorItem>() {
        @Override
        public WishMajorItem createFromParcel(Parcel in) {
            return new WishMajorItem(in);
        }

        @Override
        public WishMajorItem[] newArray(int size) {
            return new WishMajorItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeValue(probability);
        dest.writeValue(enrollment);
        dest.writeValue(adviceType);
        dest.writeString(universityId);
        dest.writeInt(universityRelationshipId);
        dest.writeString(majorId);
        dest.writeInt(majorRelationshipId);
        dest.writeString(languageRequirement);
        dest.writeString(schoolSystem);
        dest.writeString(tuition);
        dest.writeInt(majorRejected);
        dest.writeString(majorCourseRequirement);
        dest.writeByte((byte) (matched ? 1 : 0));
        dest.writeString(matchedMajorIds);
        dest.writeString(matchedTypeIds);
        dest.writeString(matchedProvinceIds);
        dest.writeInt(index);
        dest.writeInt(levelPos);
        dest.writeInt(collegePos);
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeByte((byte) (isCheckServer ? 1 : 0));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WishMajorItem that = (WishMajorItem) o;

        // Entries with a null majorId are equal to each other, so several such entries collapse
        // into one in a set.
        return majorId != null ? majorId.equals(that.majorId) : that.majorId == null;

    }

    @Override
    public int hashCode() {
        // A null majorId hashes to 0, staying consistent with equals.
        return majorId != null ? majorId.hashCode() : 0;
    }


}
