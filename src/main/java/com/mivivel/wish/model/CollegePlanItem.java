package com.mivivel.wish.model;

/**
 * One college plan row. Probability, like enrollment, is a boxed Integer that may be null, while
 * level, adviceType and key are primitives that default to 0.
 */
public class CollegePlanItem {
    public String name;
    public String id;
    public String code;
    public String logo;
    public String universityId;
    // 可能会不存在，所以需要使用封装类型
    public Integer enrollment;
    public int transcriptComplete;
    public Integer probability;
    public int level;
    public String levelName;
    public int adviceType;
    public int key;
    public String value;

    public String majorName;
}
