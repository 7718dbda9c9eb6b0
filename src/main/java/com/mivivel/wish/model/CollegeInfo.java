package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * One page of colleges. hasNext starts as true, so it stays true unless the source data sets it.
 */
public class CollegeInfo {
    public ArrayList<CollegeItem> university;
    public boolean hasNext = true;
}
