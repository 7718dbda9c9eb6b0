/*
 * Fixes five push categories, each carrying an integer type, a code string and a display name set
 * once through the constructor. The type numbers run 1 to 5 in declaration order, and each code
 * equals its constant's name.
 */
package com.mivivel.wish.model;

/**
 * 类型
 */
public enum PushType {

    /**
     * 生源地
     */
    PROVINCE(1,"PROVINCE","生源地"),

    /**
     * 科类
     */
    SUBJECT(2,"SUBJECT","科类"),

    /**
     * 批次
     */
    LEVEL(3,"LEVEL","批次"),

    /**
     * 普通会员
     */
    MEMBER_LEVEL(4,"MEMBER_LEVEL","普通会员"),

    /**
     * app版本
     */
    APP_VERSION(5,"APP_VERSION","app版本");

    public int type;
    public String code;
    public String name;

    /**
     * Copies the three arguments into the public fields; each constant passes its own triple.
     */
    PushType(int type, String code, String name) {
        this.type = type;
        this.code = code;
        this.name = name;
    }
}
