// Stand-in for the Qiyu SDK's UICustomization: avatars and orientation of the chat window.
package com.qiyukf.unicorn.api;

public class UICustomization {

    public String rightAvatar;
    public String leftAvatar;
    public int screenOrientation;
}
