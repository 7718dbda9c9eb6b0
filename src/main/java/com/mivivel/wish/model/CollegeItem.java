package com.mivivel.wish.model;

/**
 * Summary record of one college with ids, name, location and type. Here teacher and student are
 * primitive ints that default to 0, unlike the boxed fields in CollegeDetailItem.
 */
public class CollegeItem {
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
    public int universityTypeId;
    public String universityTypeName;
    public int provinceId;
    public int cityId;
    public String majors;
    public int teacher;
    public int student;
}
