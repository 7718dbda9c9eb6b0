// Stand-in for the Qiyu SDK's YSFUserInfo: the app user the chat is held with.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
}
