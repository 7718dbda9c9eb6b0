/*
 * Parcelable record of one university-and-major pairing, stored entirely as string fields. Its
 * identity is the key: equals and hashCode look only at key, so two items with the same key count
 * as the same in sets and maps whatever their other fields hold.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaokaoMajorItem implements Parcelable {
    public String universityName;
    public String unversityProbability;
    public String majorProbability;
    public String logo;
    public String key;
    public String majorId;
    public String universityId;
    public String majorCode;
    public String universityEnrollment;
    public String majorEnrollment;
    public String univeristyAdviceType;
    public String majorAdviceType;
    public String universityCode;
    public String majorName;

    public BaokaoMajorItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, from universityId first to
     * majorEnrollment last, which differs from the declaration order. A new field must be added at
     * the same spot in both methods, or every later value shifts into the wrong field.
     */
    protected BaokaoMajorItem(Parcel in) {
        universityId = in.readString();
        universityName = in.readString();
        universityCode = in.readString();
        univeristyAdviceType = in.readString();
        unversityProbability = in.readString();
        majorName = in.readString();
        majorCode = in.readString();
        majorAdviceType = in.readString();
        majorProbability = in.readString();
        logo = in.readString();
        key = in.readString();
        majorId = in.readString();
        universityEnrollment = in.readString();
        majorEnrollment = in.readString();
    }

    /**
     * Used by Android to rebuild items from a Parcel and to create typed arrays of them.
     */
    public static final Creator<BaokaoMajorItem> CREATOR = new Creator<BaokaoMajorItem>() {
        @Override
        public BaokaoMajorItem createFromParcel(Parcel in) {
            return new BaokaoMajorItem(in);
        }

        @Override
        public BaokaoMajorItem[] newArray(int size) {
            return new BaokaoMajorItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field goes through writeString, which accepts null, so unset fields come back as null
     * after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(universityId);
        dest.writeString(universityName);
        dest.writeString(universityCode);
        dest.writeString(univeristyAdviceType);
        dest.writeString(unversityProbability);
        dest.writeString(majorName);
        dest.writeString(majorCode);
        dest.writeString(majorAdviceType);
        dest.writeString(majorProbability);
        dest.writeString(logo);
        dest.writeString(key);
        dest.writeString(majorId);
        dest.writeString(universityEnrollment);
        dest.writeString(majorEnrollment);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaokaoMajorItem baokaoMajorItem = (BaokaoMajorItem) o;
        // Two items whose keys are both null are equal; hashCode maps a null key to 0, so equals
        // and hashCode stay consistent.
        return key != null ? key.equals(baokaoMajorItem.key) : baokaoMajorItem.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
