// Stand-in for LeanCloud ChatKit's LocationClickEvent: a tap on a location message.
package cn.leancloud.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class LocationClickEvent {

    public AVIMMessage message;
}
