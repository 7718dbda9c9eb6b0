// Stand-in for LeanCloud ChatKit's constants: the intent action, extras and log tag the rows use.
package cn.leancloud.chatkit.utils;

public class ChatConstants {

    public static final String LOG_TAG = "ChatKit";
    public static final String AVATAR_CLICK_ACTION = "cn.leancloud.chatkit.avatar_click_action";
    public static final String IMAGE_LOCAL_PATH = "image_local_path";
    public static final String IMAGE_URL = "image_url";
}
