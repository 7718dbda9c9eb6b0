// Stand-in for LeanCloud IM's AVIMImageMessage: an image message and its size.
package com.avos.avoscloud.im.v2.messages;

public class AVIMImageMessage extends AVIMFileMessage {

    protected int width;
    protected int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
