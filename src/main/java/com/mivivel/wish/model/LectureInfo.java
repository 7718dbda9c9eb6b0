package com.mivivel.wish.model;

import java.util.ArrayList;

/**
 * Holds a list of LectureItem videos with a hasNext flag.
 */
public class LectureInfo {
    public boolean hasNext;
    public ArrayList<LectureItem> videos;
}
