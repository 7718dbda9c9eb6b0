/*
 * Describes one broadcast list entry. It holds the fields of PlayDetailItem except timestamp and
 * msgid, so those two are not available from a list entry.
 */
package com.mivivel.wish.model;

/**
 * 直播列表项
 */

public class PlayItem {

    public String anchorId;
    public long broadcastTime;
    public String detailPic;
    public long id;
    public String anchorName;
    public String listPic;
    public String summary;
    public String title;
    public long dateCreated;
    public int status;
    public String province;
    public int provinceId;
    /**
     * 直播会话ID
     */
    public String broadCastConversationId;
    /**
     * 主播简介
     */
    public String anchorIntroduce;



}
