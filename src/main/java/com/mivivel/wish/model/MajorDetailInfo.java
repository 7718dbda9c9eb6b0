/*
 * Groups one major's detail record with related MajorItem entries and a transcriptComplete int.
 */
package com.mivivel.wish.model;

import java.util.List;

public class MajorDetailInfo{

    public int transcriptComplete;
    public MajorDetailItem majorDetail;
    public List<MajorItem> list;
}
