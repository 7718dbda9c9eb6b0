/*
 * Describes one live broadcast in detail: texts, picture links, province and ids. broadcastTime,
 * dateCreated and timestamp are held as longs, and status as an int.
 */
package com.mivivel.wish.model;

/**
 * 直播详情
 */

public class PlayDetailItem {

    public String anchorId;
    public long broadcastTime;
    public String detailPic;
    public long id;
    public String anchorName;
    public String listPic;
    public String summary;
    public String title;
    public long dateCreated;
    public long timestamp;
    public int status;
    public String province;
    public int provinceId;
    public String msgid;
    public String broadCastConversationId;
    public String anchorIntroduce;
}
