/*
 * Carries one university entry of a wish list, with its list of WishMajorItem entries, across
 * Android components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. Adding, removing or reordering a field must change both together, or
 * every later field is read from the wrong bytes. Equality and hashing look only at universityId.
 * Two entries for the same university therefore match in contains, indexOf or a HashSet even when
 * their majors, flags or order differ.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 志愿信息大学item
 */

public class WishCollegeItem implements Parcelable {
    public List<WishMajorItem> major;
    public String name;
    public String logo;
    public String code;
    /**
     * Nullable Integer fields like this one are written with writeValue and read with readValue,
     * so a null survives the round trip instead of turning into 0.
     */
    public Integer probability;
    public Integer adviceType;
    public Integer enrollment;
    public String universityRelationshipId;
    // 志愿的大学id
    public String universityId;

    // 大学强制服从
    public boolean obeyDispensing = true;
    // 志愿大学的id
    public String refUniversityId;
    // 匹配大学的标签
    public boolean matched;
    public String matchedMajorIds;
    public String matchedTypeIds;
    public String matchedProvinceIds;

    // 服务器大学信息
    public String universityName;
    public String universityCode;
    public String universityEnrollment;
    public String universityProbability;
    public Integer universityAdviceType;
    // 大学的排序
    public int index;
    // 当前item在categroy中的位置
    public
    int levelPos;
    public int level;
    public String levelName;

    /*是否服务器勾选的这个志愿*/
    public boolean isCheckServer = false;

    /**
     * Leaves every field at its default, so obeyDispensing starts true and isCheckServer starts
     * false until they are set.
     */
    public WishCollegeItem() {
    }

    protected WishCollegeItem(Parcel in) {
        name = in.readString();
        logo = in.readString();
        code = in.readString();
        probability = (Integer) in.readValue(Integer.class.getClassLoader());
        adviceType = (Integer) in.readValue(Integer.class.getClassLoader());
        enrollment = (Integer) in.readValue(Integer.class.getClassLoader());
        universityId = in.readString();
        refUniversityId = in.readString();
        universityRelationshipId = in.readString();
        // Booleans travel as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        obeyDispensing = in.readByte() != 0;
        matched = in.readByte() != 0;
        matchedMajorIds = in.readString();
        matchedTypeIds = in.readString();
        matchedProvinceIds = in.readString();
        universityName = in.readString();
        universityCode = in.readString();
        universityEnrollment = in.readString();
        universityProbability = in.readString();
        universityAdviceType = (Integer) in.readValue(Integer.class.getClassLoader());
        index = in.readInt();
        levelPos = in.readInt();
        level = in.readInt();
        levelName = in.readString();
        // The majors are rebuilt through WishMajorItem.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        major = in.createTypedArrayList(WishMajorItem.CREATOR);
        // Read last because writeToParcel writes it after the major list.
        isCheckServer = in.readByte() != 0;
    }

    public static final Creator<WishCollegeItem> CREATOR = new Creator<WishCollegeItem>() {
        @Override
        public WishCollegeItem createFromParcel(Parcel in) {
            return new WishCollegeItem(in);
        }

        @Override
        public WishCollegeItem[] newArray(int size) {
            return new WishCollegeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(code);
        dest.writeValue(probability);
        dest.writeValue(adviceType);
        dest.writeValue(enrollment);
        dest.writeString(universityId);
        dest.writeString(refUniversityId);
        dest.writeString(universityRelationshipId);
        dest.writeByte((byte) (obeyDispensing ? 1 : 0));
        dest.writeByte((byte) (matched ? 1 : 0));
        dest.writeString(matchedMajorIds);
        dest.writeString(matchedTypeIds);
        dest.writeString(matchedProvinceIds);
        dest.writeString(universityName);
        dest.writeString(universityCode);
        dest.writeString(universityEnrollment);
        dest.writeString(universityProbability);
        dest.writeValue(universityAdviceType);
        dest.writeInt(index);
        dest.writeInt(levelPos);
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeTypedList(major);
        dest.writeByte((byte) (isCheckServer ? 1 : 0));


    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WishCollegeItem that = (WishCollegeItem) o;

        // Two entries whose universityId values are both null count as equal.
        return universityId != null ? universityId.equals(that.universityId) : that.universityId == null;

    }

    @Override
    public int hashCode() {
        // A null universityId hashes to 0, matching the null case of equals so that equal objects
        // share a hash.
        return universityId != null ? universityId.hashCode() : 0;
    }
}
