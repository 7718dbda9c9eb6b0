package com.mivivel.wish.model;

/**
 * Detail record of one college, mixing strings, primitive ints and boxed Integers. The boxed
 * fields student, job and teacher can be null, so unboxing them without a check throws
 * NullPointerException. Several counts, such as bookCount and studentCount, are strings and must
 * be parsed before any arithmetic.
 */
public class CollegeDetailItem {
    public String id;
    public String logo;
    public String name;
    public String city;
    public String code;
    public String province;
    public String tags;
    public String summary;
    public int generalRank;
    public String url;
    public String bookCount;
    public String dormitoryCount;
    public String universityCreate;
    public Integer student;
    public Integer job;
    public String canteenCount;
    public String doctorCount;
    public String postgraduateCount;
    public String campusArea;
    public int universityTypeId;
    public String universityTypeName;
    public String environmentalRating;
    public int postgraduateIndex;
    public int startupIndex;
    public int studyAbroadIndex;
    public int provinceId;
    public int cityId;
    // 可能为null，所以设为包装型
    public Integer teacher;
    public String studentCount;
    public int jobRating;
    public String catalog;
    public String academicRating;
}
