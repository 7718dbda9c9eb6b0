package com.mivivel.wish.model;

import java.util.ArrayList;

public class CollegePlanTypeInfo {
    /**
     * Holds the lists of levels, locations and tags on their own, without any plan rows.
     */
    public ArrayList<CollegeLevelItem> levels;
    public ArrayList<ProvinceItem> locations;
    public ArrayList<CollegePlanTaglItem> tags;
}
