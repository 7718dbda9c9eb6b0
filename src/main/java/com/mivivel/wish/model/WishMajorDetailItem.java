/*
 * Plain data holder for one major's detail record: ids, text fields such as tuition and
 * schoolSystem, and several Integer figures. The Integer figures are kept as Integer so that a
 * missing value can stay null instead of becoming 0, while year and the relationship ids are
 * primitive ints.
 */
package com.mivivel.wish.model;

/**
 * 志愿专业细节item
 */

public class WishMajorDetailItem {
    public String name;
    public String code;
    public Integer probability;
    public Integer enrollment;
    public String universityId;
    public String majorId;
    public String languageRequirement;
    public String schoolSystem;
    public String tuition;
    public Integer zuidifen;
    public Integer pingjunfen;
    public Integer zuigaofen;
    public Integer zuidixiancha;
    public Integer pingjunxiancha;
    public Integer zuigaoxiancha;
    public Integer picixian;
    public Integer luqurenshu;
    public int year;
    public int universityRelationshipId;
    public int majorRelationshipId;
}
