/*
 * fastjson mapping for a message record; the JSONField annotations bind hyphenated JSON keys to
 * camel-case fields.
 */
package com.mivivel.wish.model;

import com.alibaba.fastjson.annotation.JSONField;

public class MessageItem {

    public String from;
    /**
     * Without this name the field would map to a fromIp key instead of from-ip.
     */
    @JSONField(name = "from-ip")
    public String fromIp;
    public boolean bin;
    @JSONField(name = "conv-id")
    public String convId;
    @JSONField(name = "msg-id")
    public String msgId;
    public String data;
    public long timestamp;
    @JSONField(name = "is-room")
    public boolean isRoom;
    public String to;
    @JSONField(name = "is-conv")
    public boolean isConversation;

}
