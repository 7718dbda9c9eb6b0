// Stand-in for LeanCloud IM's AVIMMessage: one chat message, its sender, time and send status.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent,
        AVIMMessageStatusReceipt, AVIMMessageStatusFailed
    }

    /**
     * Nothing here sets these fields; LeanCloud fills them on send and receipt.
     */
    protected String from;
    protected String messageId;
    protected long timestamp;
    protected AVIMMessageStatus messageStatus = AVIMMessageStatus.AVIMMessageStatusNone;

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return messageStatus;
    }
}
