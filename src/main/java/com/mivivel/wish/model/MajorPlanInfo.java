/*
 * Response holder for a plan listing: membership state, completion values, a page of MajorPlanItem
 * rows with its total, a project, and option lists for locations, levels and tags.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;
import java.util.List;

public class MajorPlanInfo {

    public MemberShip membership;

    public int transcriptComplete;
    public int predictedLineComplete;
    public List<MajorPlanItem> list;
    public int total;
    public ProjectItem project;

    public ArrayList<ProvinceItem> locations;
    public ArrayList<CollegeLevelItem> levels;
    public ArrayList<CollegePlanTaglItem> tags;
}
