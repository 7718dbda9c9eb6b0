package com.mivivel.wish.model;

import java.util.ArrayList;
import java.util.List;

public class CollegePlanInfo {
    /**
     * Groups one page of college plan rows with its int total, project and membership, two int
     * completion values, and lists of levels, locations and tags.
     */
    public ProjectItem project;
    public int transcriptComplete;
    public int total;
    public int predictedLineComplete;
    public List<CollegePlanItem> list;
    public MemberShip membership;
    public ArrayList<CollegeLevelItem> levels;
    public ArrayList<ProvinceItem> locations;
    public ArrayList<CollegePlanTaglItem> tags;
}
