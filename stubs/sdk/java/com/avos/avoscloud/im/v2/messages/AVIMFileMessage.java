// Stand-in for LeanCloud IM's AVIMFileMessage: a message carrying a file (local path or URL), its
// text and attributes.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.Map;

public class AVIMFileMessage extends AVIMMessage {

    protected String text;
    protected String localFilePath;
    protected String fileUrl;
    protected Map<String, Object> attrs;

    public String getText() {
        return text;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
