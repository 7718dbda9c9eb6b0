/*
 * Binds one chat message to a row whose layout depends on the side: left rows use the left layout
 * and view ids, right rows use the right ones. The constructor inflates the layout through the
 * base class and then calls initView. Subclasses override initView, call the base version first,
 * and then add their own content into contentLayout. bind stores the message in the shared message
 * field, fills in the time and name, asks the user cache for the sender, and sets the send-status
 * views. The avatar and resend listeners read that field at click time, so they act on whichever
 * message was bound last.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.leancloud.chatkit.ChatUser;
import cn.leancloud.chatkit.cache.UserCache;
import cn.leancloud.chatkit.event.ResendEvent;
import cn.leancloud.chatkit.utils.ChatConstants;
import cn.leancloud.chatkit.utils.LogUtil;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.CommonUtils;

import de.greenrobot.event.EventBus;

public class ChatItemHolder extends BaseViewHolder {

    protected ImageView avatarView;
    public TextView timeView;
    protected TextView nameView;
    public LinearLayout contentLayout;
    protected FrameLayout statusLayout;
    protected ProgressBar progressBar;
    protected TextView statusView;
    protected ImageView errorView;
    /**
     * Null until the first bind. Each bind replaces it, and the click listeners and the user-cache
     * callback read it later.
     */
    protected AVIMMessage message;
    /**
     * Fixed in the constructor. It selects both the layout and the set of view ids used in
     * initView.
     */
    protected boolean isLeft;

    public ChatItemHolder(Context context, ViewGroup root, boolean isLeft) {
        // The base constructor must inflate the layout before initView searches itemView. initView
        // runs from this constructor, so subclass overrides run before their own constructor
        // bodies assign subclass fields.
        super(context, root, isLeft ? R.layout.lcim_chat_item_left_layout : R.layout.lcim_chat_item_right_layout);
        this.isLeft = isLeft;
        initView();
    }

    private static String formatTime(long timestamp) {
        return CommonUtils.formatFutureTime(timestamp);
    }

    /**
     * A tap on the avatar starts an activity in this app's package that answers the avatar-click
     * action in the default category. If no such activity exists, the ActivityNotFoundException is
     * caught and logged only when debug logging is on.
     */
    private void setAvatarClickListener() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setPackage(getContext().getPackageName());
                    intent.setAction(ChatConstants.AVATAR_CLICK_ACTION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    if (LogUtil.debugEnabled) Log.i(ChatConstants.LOG_TAG, exception.toString());
                }
            }
        });
    }

    /**
     * A tap on the error icon posts a ResendEvent carrying the currently bound message on the
     * default EventBus. The holder does not resend anything itself.
     */
    private void setResendClickListener() {
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResendEvent event = new ResendEvent();
                event.message = message;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Looks up the left or right version of the same eight views. The listeners are attached once
     * here rather than in bind because they read the message field when clicked.
     */
    public void initView() {
        if (isLeft) {
            avatarView = (ImageView) itemView.findViewById(R.id.chat_left_iv_avatar);
            timeView = (TextView) itemView.findViewById(R.id.chat_left_tv_time);
            nameView = (TextView) itemView.findViewById(R.id.chat_left_tv_name);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_layout_content);
            statusLayout = (FrameLayout) itemView.findViewById(R.id.chat_left_layout_status);
            statusView = (TextView) itemView.findViewById(R.id.chat_left_tv_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.chat_left_progressbar);
            errorView = (ImageView) itemView.findViewById(R.id.chat_left_tv_error);
        } else {
            avatarView = (ImageView) itemView.findViewById(R.id.chat_right_iv_avatar);
            timeView = (TextView) itemView.findViewById(R.id.chat_right_tv_time);
            nameView = (TextView) itemView.findViewById(R.id.chat_right_tv_name);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_layout_content);
            statusLayout = (FrameLayout) itemView.findViewById(R.id.chat_right_layout_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.chat_right_progressbar);
            errorView = (ImageView) itemView.findViewById(R.id.chat_right_tv_error);
            statusView = (TextView) itemView.findViewById(R.id.chat_right_tv_status);
        }
        setAvatarClickListener();
        setResendClickListener();
    }

    @Override
    public void bind(Object data, int pos) {
        // The cast is unchecked, so data must be an AVIMMessage.
        message = (AVIMMessage) data;
        timeView.setText(formatTime(message.getTimestamp()));
        // Left rows always get a fixed label. Right rows show only the last 11 characters of a
        // longer sender id, so a 15-character id shows characters 4 to 14. Shorter ids are shown
        // whole.
        if (!TextUtils.isEmpty(message.getFrom())){
            String senderName = message.getFrom();
            if(isLeft){
                nameView.setText("主讲人");
            }else{
                if(!TextUtils.isEmpty(senderName) && senderName.length() > 11){
                    int index = senderName.length();
                    nameView.setText(senderName.subSequence(index-11,index));
                } else {
                    nameView.setText(senderName);
                }
            }
        }
        // Captures the message of this bind. A late cache answer for an earlier message, arriving
        // after the row was reused, can then be detected and dropped.
        final AVIMMessage boundMessage = message;
        // The callback may arrive after bind returns. It only writes nameView, and only while the
        // same message is still bound.
        UserCache.getInstance().getUser(message.getFrom(), new AVCallback() {
            @Override
            protected void internalDone0(Object o, AVException e) {
                onUserLoaded((ChatUser) o, e);
            }

            protected void onUserLoaded(ChatUser chatUser,AVException e) {
                // If bind has since run with another message, this result belongs to the old one
                // and is ignored.
                if (message != boundMessage) {
                    return;
                }
                if (e != null) {
                    LogUtil.logException(e);
                } else {
                    if (chatUser != null) {
                        String name = chatUser.getName();
                        // Left rows keep the fixed label. Right rows replace the id text only when
                        // the user name is longer than 11 characters, using its last 11; otherwise
                        // the text set above stays.
                        if(isLeft){
                            nameView.setText("主讲人");
                        }else{
                            if(!TextUtils.isEmpty(name) && name.length() > 11){
                                int index = name.length();
                                nameView.setText(name.subSequence(index-11,index));
                            }
                        }
                    }
                }
            }
        });

        // None and Receipt hide the status area, and Sending shows only the progress bar. Failed
        // shows only the error icon that posts the resend event. Sent shows the area with all
        // three inner views gone. Any other status leaves the views as the previous bind left
        // them.
        switch (message.getMessageStatus()) {
            case AVIMMessageStatusNone:
            case AVIMMessageStatusReceipt:
                statusLayout.setVisibility(View.GONE);
                break;
            case AVIMMessageStatusSending:
                statusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case AVIMMessageStatusSent:
                statusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case AVIMMessageStatusFailed:
                statusLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * bind never changes the visibility of the time or name view, so the caller sets it for each
     * row.
     */
    public void setTimeVisible(boolean show) {
        timeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setNameVisible(boolean show) {
        nameView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
