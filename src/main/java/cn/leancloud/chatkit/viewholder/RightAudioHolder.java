/*
 * Shows a right-side voice message as a play button whose width grows with the recording length, a
 * duration label and a new-message marker. initView adds the audio layout and hooks the play
 * button so that starting playback clears the marker. On first use it also fills screen-based
 * sizes into static fields shared by all instances. bind formats the duration, sizes the button,
 * and tags it with the message for the listener. It then points the button at the local file, or
 * at a per-message path to which a download is started.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.adapter.ChatAdapter;
import cn.leancloud.chatkit.utils.FilePathUtil;
import cn.leancloud.chatkit.cache.FileDownloader;
import cn.leancloud.chatkit.view.LCIMPlayButton;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.mivivel.wish.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RightAudioHolder extends ChatItemHolder {

    /**
     * Shared by all instances. The static block fixes it to UTC once, so a millisecond count
     * formats as elapsed minutes and seconds.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    static {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected LCIMPlayButton playButton;
    protected TextView durationView;
    private ImageView newIcon;
    protected ChatAdapter chatAdapter;

    /**
     * Computed by the first initView and then shared. While it is 0, audioWidth returns 0 and bind
     * leaves the button width alone.
     */
    private static double maxWidth = 0;
    private static int padding;

    // width grows linearly with the duration, up to 240 seconds
    private int audioWidth(double duration) {
        int width = 0;
        if (maxWidth > 0) {
            // Example: with maxWidth 648 and padding 72, the scale is (648-72)/240 = 2.4 pixels
            // per second. A 30 s clip gets 72+72 = 144 pixels, and a 240 s clip gets 648.
            width = (int) (((maxWidth - padding) / 240.0) * duration) + padding;
        }
        return width;
    }

    public RightAudioHolder(Context context, ViewGroup root, boolean isLeft, ChatAdapter chatAdapter) {
        super(context, root, isLeft);
        this.chatAdapter = chatAdapter;
    }

    @Override
    public void initView() {
        super.initView();
        contentLayout.addView(View.inflate(getContext(), R.layout.lcim_chat_item_right_audio_layout, null));
        playButton = (LCIMPlayButton) itemView.findViewById(R.id.chat_item_audio_play_btn);
        durationView = (TextView) itemView.findViewById(R.id.chat_item_audio_duration_view);
        newIcon = (ImageView) itemView.findViewById(R.id.msg_new);
        playButton.setPlayClickListerner(new LCIMPlayButton.PlayClickListener() {
            @Override
            public void onPlayStart() {
                // The marker is cleared as in the master audio row, but here starting playback
                // runs no animation and stopping does nothing.
                if (null != newIcon && newIcon.getVisibility() == View.VISIBLE) {
                    newIcon.setVisibility(View.GONE);
                    Object object = playButton.getTag();
                    if (null != chatAdapter && object != null) {
                        AVIMAudioMessage audioMessage = (AVIMAudioMessage)object;
                        if (audioMessage.getAttrs() != null) {
                            audioMessage.getAttrs().remove("isNew");
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onPlayStop() {

            }
        });
        if (maxWidth <= 0) {
            // This limit is wider than the master audio row's half-screen width and keeps no room
            // for the marker icon.
            maxWidth = itemView.getResources().getDisplayMetrics().widthPixels * 0.6;
            padding = (int) (24 * itemView.getResources().getDisplayMetrics().density);
        }
    }

    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);
        if (data instanceof AVIMAudioMessage) {
            AVIMAudioMessage message = (AVIMAudioMessage) data;
            // Duration is clamped to at least one second before both the label and the width are
            // computed. A 0.4 s clip therefore shows 00:01 and gets the minimum width.
            double duration = message.getDuration();
            if(duration < 1){
                duration = 1;
            }
            durationView.setText(timeFormat.format(duration*1000));
            int width = audioWidth(duration);
            if (width > 0) {
                playButton.setWidth(width);
            }
            playButton.setTag(message);
            // When attrs is null, the marker is hidden.
            if (message.getAttrs() != null) {
                Object object = message.getAttrs().get("isNew");
                if (null != object && (int)object == 1) {
                    newIcon.setVisibility(View.VISIBLE);
                } else {
                    newIcon.setVisibility(View.GONE);
                }
            } else {
                newIcon.setVisibility(View.GONE);
            }
            String localPath = message.getLocalFilePath();
            if (!TextUtils.isEmpty(localPath)) {
                playButton.setPath(localPath);
            } else {
                // Each bind of a message without a local file starts a download to its per-message
                // path.
                String path = FilePathUtil.getLocalPath(getContext(), message.getMessageId());
                playButton.setPath(path);
                FileDownloader.download(message.getFileUrl(), path, null);
            }
        }
    }
}
