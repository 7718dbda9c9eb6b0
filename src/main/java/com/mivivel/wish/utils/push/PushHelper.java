/*
 * Sets up the push agent and turns a tapped notification into navigation between screens. init
 * registers the device and installs a click handler. The handler parses the message's custom
 * payload as JSON and passes it to handleMsg. handleMsg picks a target screen from the integer
 * redirectType and launches it on top of MainActivity as one stack, so leaving the target returns
 * to the main screen.
 */
package com.mivivel.wish.utils.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.mivivel.wish.activity.FillInWishActivity;
import com.mivivel.wish.activity.InsureListActivity;
import com.mivivel.wish.activity.MainActivity;
import com.mivivel.wish.activity.NewsDetailActivity;
import com.mivivel.wish.activity.VideoActivity;
import com.mivivel.wish.activity.WebViewActivity;
import com.mivivel.wish.activity.WishTableActivity;

/**
 * 推送消息帮助类
 * 包含初始化及处理消息的跳转
 */
@SuppressWarnings("WeakerAccess")
public class PushHelper {
    private static void handleMsg(Context context, JSONObject msg) {
        // A null payload gives type 0, which matches no case, so nothing is launched; the same
        // holds for any type without a case, such as 2 or 7.
        int redirectType = msg == null ? 0 : msg.getIntValue("redirectType");
        Intent intent_main = new Intent(context, MainActivity.class);
        // NEW_TASK goes on the first intent of the stack so the launch also works from a context
        // that is not an Activity.
        intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent_next = null;
        switch (redirectType) {
            case 1:
                intent_next = new Intent(context, WebViewActivity.class);
                intent_next.putExtra("web_url", msg.getString("redirectTarget"));
                // Types 1 and 11 launch here and clear intent_next, so the shared launch after the
                // switch does not start them a second time.
                context.startActivities(new Intent[]{intent_main, intent_next});
                // 已启动，避免下方重复启动
                intent_next = null;
                break;
            case 4:
                intent_next = new Intent(context, VideoActivity.class);
                intent_next.putExtra("videoId", msg.getString("redirectTarget"));
                break;
            case 5:
                intent_next = new Intent(context, NewsDetailActivity.class);
                intent_next.putExtra("newsId", msg.getString("redirectTarget"));
                break;
            case 6:
                intent_next = new Intent(context, InsureListActivity.class);
                break;
            case 8:
                intent_next = new Intent(context, FillInWishActivity.class);
                break;
            case 9:
                intent_next = new Intent(context, WishTableActivity.class);
                intent_next.putExtra("source", "2");
                break;

            case 11:
                intent_next = new Intent(context, WebViewActivity.class);
                // Type 11 passes the message text as desc instead of a web URL.
                intent_next.putExtra("desc", msg.getString("message"));
                context.startActivities(new Intent[]{intent_main, intent_next});
                // 已启动，避免下方重复启动
                intent_next = null;
                break;
        }
        if (intent_next != null) {
            context.startActivities(new Intent[]{intent_main, intent_next});
        }
    }

    public static void init(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.onAppStart();
        pushAgent.setPullUpEnable(true);
        // Both register callbacks are empty, so the device token and any registration failure are
        // dropped.
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                // The default handling runs first, then the custom field is parsed; the context
                // used is the one passed to this callback, not the one given to init.
                super.handleMessage(context, uMessage);
                JSONObject msg = JSON.parseObject(uMessage.custom);
                handleMsg(context, msg);
            }
        });
    }
}
