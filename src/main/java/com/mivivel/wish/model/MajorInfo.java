/*
 * Serializable bundle of major lists, one MajorCollegeItem and a university MajorItem, with
 * probability and advice values.
 */
package com.mivivel.wish.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MajorInfo implements Serializable{
    public ArrayList<MajorItem> list;

    public boolean hasNext = true;

    public int transcriptComplete;
    public MajorCollegeItem major;
    public ArrayList<MajorItem> majors;

    public ArrayList<MajorItem> enrollmentType;
    public int probability;
    public int adviceType;
    public MajorItem university;


    /**
     * Changing this value makes earlier serialized MajorInfo data fail to deserialize.
     */
    private static final long serialVersionUID = 7247714666080613252L;
}
