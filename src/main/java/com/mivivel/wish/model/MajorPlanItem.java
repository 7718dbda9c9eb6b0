/*
 * One planned major at a university, passed between Android components as a Parcelable.
 * writeToParcel writes all 24 fields in a fixed order and the Parcel constructor reads them back
 * in that same order, with CREATOR calling the constructor. Nested MemberShip, MajorCollegeItem,
 * ProjectItem and CollegePlanDetailItem values travel as parcelables inside the same stream, so
 * each of those types must be Parcelable as well.
 */
package com.mivivel.wish.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MajorPlanItem implements Parcelable {

    public String languageRequirement;
    public int adviceType;
    public int level;

    public MemberShip membership;
    public MajorCollegeItem majors;
    public CollegePlanDetailItem university;

    public String code;
    /**
     * probability and enrollment are Integer so null survives parceling, since writeValue and
     * readValue record a type tag that can mark null.
     */
    public Integer probability;
    public String name;
    public String majorName;
    public String tuition;
    public String universityId;
    public String universityName;
    public String schoolSystem;
    public String id;
    public String majorId;
    public String logo;
    public String levelName;
    public String majorCourseRequirement;
    public Integer enrollment;
    public String universityEnrollment;
    public int transcriptComplete;
    public int predictedLineComplete;
    public ProjectItem project;

    public MajorPlanItem() {
    }

    /**
     * Reads are positional: each must match the writeToParcel step at the same index, with the
     * same type. If level were read before universityId, the int read would consume the string's
     * bytes and every later field would be misread.
     */
    protected MajorPlanItem(Parcel in) {
        name = in.readString();
        majorName = in.readString();
        code = in.readString();
        // readValue returns the boxed Integer or null, matching writeValue(enrollment).
        enrollment = (Integer) in.readValue(Integer.class.getClassLoader());
        universityId = in.readString();
        level = in.readInt();
        levelName = in.readString();
        id = in.readString();
        majorId = in.readString();
        schoolSystem = in.readString();
        languageRequirement = in.readString();
        tuition = in.readString();
        universityName = in.readString();
        logo = in.readString();

        transcriptComplete = in.readInt();
        predictedLineComplete = in.readInt();
        adviceType = in.readInt();
        probability = (Integer) in.readValue(Integer.class.getClassLoader());
        // readParcelable uses the given class loader to resolve the nested type and returns null
        // where null was written.
        project = in.readParcelable(ProjectItem.class.getClassLoader());
        membership = in.readParcelable(MemberShip.class.getClassLoader());
        majorCourseRequirement = in.readString();
        majors = in.readParcelable(MajorCollegeItem.class.getClassLoader());
        university = in.readParcelable(CollegePlanDetailItem.class.getClassLoader());
        universityEnrollment = in.readString();
    }

    public static final Creator<MajorPlanItem> CREATOR = new Creator<MajorPlanItem>() {
        @Override
        public MajorPlanItem createFromParcel(Parcel in) {
            return new MajorPlanItem(in);
        }

        @Override
        public MajorPlanItem[] newArray(int size) {
            return new MajorPlanItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * New fields must be appended to both this method and the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(majorName);
        dest.writeString(code);
        dest.writeValue(enrollment);
        dest.writeString(universityId);
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeString(id);
        dest.writeString(majorId);
        dest.writeString(schoolSystem);
        dest.writeString(languageRequirement);
        dest.writeString(tuition);
        dest.writeString(universityName);
        dest.writeString(logo);
        dest.writeInt(transcriptComplete);
        dest.writeInt(predictedLineComplete);
        dest.writeInt(adviceType);
        dest.writeValue(probability);
        // flags are passed through unchanged to each nested parcelable.
        dest.writeParcelable(project, flags);
        dest.writeParcelable(membership, flags);
        dest.writeString(majorCourseRequirement);
        dest.writeParcelable(majors, flags);
        dest.writeParcelable(university, flags);
        dest.writeString(universityEnrollment);
    }
}
