package com.mivivel.wish.model;

/**
 * Pairs a level number with its name; the no-argument constructor leaves them as 0 and null.
 */
public class CollegeLevelItem {
    public int level;
    public String levelName;

    public CollegeLevelItem() {
    }

    public CollegeLevelItem(int level, String levelName) {
        this.level = level;
        this.levelName = levelName;
    }
}
