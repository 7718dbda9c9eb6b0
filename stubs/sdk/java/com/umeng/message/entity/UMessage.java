// Stand-in for Umeng push's UMessage: a push message and its custom JSON payload.
package com.umeng.message.entity;

public class UMessage {

    public String custom;
}
