/*
 * Plain field holder for one major's detail: numeric ratings, descriptive text fields and a list
 * of related MajorItem entries.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

public class MajorDetailItem {

    public String id;
    public String code;
    public int apply;
    public int hot;
    public int study;
    public int potential;
    public String salary;
    public String certificate;
    public String devProspect;
    public String summary;
    public String mustCourse;

    public String aidCourse;
    public String abilityClaim;
    public String jobProspect;
    public String culTarget;
    public String servantClaim;

    public String direction;
    public String skill;
    public ArrayList<MajorItem> majors;

    /**
     * Starts true and stays true unless something assigns false.
     */
    public boolean hasNext = true;
}
