// Stand-in for LeanCloud ChatKit's ResendEvent: asks to send a failed message again.
package cn.leancloud.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class ResendEvent {

    public AVIMMessage message;
}
