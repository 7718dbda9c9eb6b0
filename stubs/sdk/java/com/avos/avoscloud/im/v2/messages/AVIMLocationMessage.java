// Stand-in for LeanCloud IM's AVIMLocationMessage: a location message and its text.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class AVIMLocationMessage extends AVIMMessage {

    protected String text;

    public String getText() {
        return text;
    }
}
