/*
 * Holds one lecture's full record: the same fields as LectureItem plus srcUrl and cutUrl.
 */
package com.mivivel.wish.model;

public class LectureDetail {

    public boolean bought;
    public String id;
    public String listPic;
    public long price;
    public int provinceId;
    public long pv;
    public String srcUrl;
    public String summary;
    public String title;
    public String cutUrl;
}
