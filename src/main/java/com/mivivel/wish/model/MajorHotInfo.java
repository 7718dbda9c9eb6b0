/*
 * Holds seven MajorHotItem lists, six under single-letter fields plus a general majors list;
 * hasNext starts true.
 */
package com.mivivel.wish.model;

import java.util.List;

public class MajorHotInfo {

    public List<MajorHotItem> I;
    public  List<MajorHotItem> S;
    public List<MajorHotItem> R;
    public List<MajorHotItem> A;
    public List<MajorHotItem> C;
    public List<MajorHotItem> E;
    public List<MajorHotItem> majors;

    public boolean hasNext = true;
}
