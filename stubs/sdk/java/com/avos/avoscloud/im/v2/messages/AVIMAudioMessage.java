// Stand-in for LeanCloud IM's AVIMAudioMessage: a voice message and its length in seconds.
package com.avos.avoscloud.im.v2.messages;

public class AVIMAudioMessage extends AVIMFileMessage {

    protected double duration;

    public double getDuration() {
        return duration;
    }
}
