/*
 * Shows a voice message with an optional question line, a duration label, a button whose width
 * grows with the recording length, a new-message marker and a play animation. initView builds
 * these views and, on first use, computes screen-based sizes into static fields shared by all
 * instances. It also hooks the play button so that starting playback clears the marker, pauses
 * other music and runs the animation. bind fills each view from an AVIMAudioMessage and tags the
 * play button with it for the listener. It then points the button at the local file, or at a
 * per-message path to which a download is started.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.adapter.ChatAdapter;
import cn.leancloud.chatkit.cache.FileDownloader;
import cn.leancloud.chatkit.utils.FilePathUtil;
import cn.leancloud.chatkit.view.LCIMPlayButton;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.mivivel.wish.R;
import com.mivivel.wish.WishApplication;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MasterAudioHolder extends ChatItemHolder {

    /**
     * One formatter is shared by all instances. bind sets it to UTC each time so a millisecond
     * count formats as minutes and seconds without a local offset.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    protected TextView questionView;
    protected LCIMPlayButton playButton;
    protected TextView durationView;
    private ImageView newIcon;
    private ImageView playEffect;
    private AnimationDrawable playAnimation;
    protected ChatAdapter chatAdapter;

    /**
     * Set once by the first initView from the screen width and density, then reused by every
     * holder. A value of 0 means the sizes are not computed yet.
     */
    private static double maxWidth = 0;
    private static int padding;
    private static int newIconWidth;

    /**
     * Example: with maxWidth 540, padding 66 and newIconWidth 30, the scale is (540-66-30)/240 =
     * 1.85 pixels per second. A 60 s clip then gets 111+66 = 177 pixels. Before the statics are
     * set, 0 is returned.
     */
    private int audioWidth(double duration) {
        int width = 0;
        if (maxWidth > 0) {
            width = (int) (((maxWidth - padding - newIconWidth) / 240.0) * duration) + padding;
        }
        return width;
    }

    public MasterAudioHolder(Context context, ViewGroup root, boolean isLeft, ChatAdapter chatAdapter) {
        super(context, root, isLeft);
        this.chatAdapter = chatAdapter;
    }

    // asks a running music player to pause
    private void pauseMusic() {
        AudioManager mAudioManager = (AudioManager) WishApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager.isMusicActive()) {

            Intent i = new Intent("com.android.music.musicservicecommand.togglepause");
            i.putExtra("command", "togglepause");
            WishApplication.getInstance().sendBroadcast(i);
        }
    }

    @Override
    public void initView() {
        super.initView();
        contentLayout.addView(View.inflate(getContext(), R.layout.lcim_chat_item_master_audio_layout, null));
        questionView = (TextView) itemView.findViewById(R.id.chat_problem);
        playButton = (LCIMPlayButton) itemView.findViewById(R.id.chat_item_audio_play_btn);
        durationView = (TextView) itemView.findViewById(R.id.chat_item_audio_duration_view);
        newIcon = (ImageView) itemView.findViewById(R.id.msg_new);
        playEffect = (ImageView) itemView.findViewById(R.id.play_effect);
        // The play-effect image's drawable is cast to an AnimationDrawable, which the play
        // listener starts and stops.
        playAnimation = (AnimationDrawable) playEffect.getDrawable();

        playButton.setPlayClickListerner(new LCIMPlayButton.PlayClickListener() {
            @Override
            public void onPlayStart() {
                // To clear the marker, the isNew attribute is removed from the message in the
                // button tag. The whole list is then refreshed, so the next bind keeps the marker
                // hidden.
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

                // This runs on every playback start, not only for new messages.
                pauseMusic();
                playEffect.setVisibility(View.VISIBLE);
                playAnimation.start();
            }

            @Override
            public void onPlayStop() {
                playAnimation.stop();
                playEffect.setVisibility(View.GONE);
            }
        });
        // Only the first holder fills the shared sizes, and later holders reuse them.
        if (maxWidth <= 0) {
            maxWidth = itemView.getResources().getDisplayMetrics().widthPixels * 0.5;
            padding = (int) (22 * itemView.getResources().getDisplayMetrics().density);
            newIconWidth = (int) itemView.getResources().getDimension(R.dimen.chat_audio_new_icon_width);
        }
        // The question text gets the same half-screen width used as the audio bubble limit.
        questionView.getLayoutParams().width = (int) maxWidth;
    }

    @Override
    public void bind(Object data, int pos) {
        super.bind(data, pos);
        if (data instanceof AVIMAudioMessage) {
            AVIMAudioMessage message = (AVIMAudioMessage) data;
            String text = message.getText();
            if (!TextUtils.isEmpty(text)) {
                questionView.setText("问题：" + text);
                questionView.setVisibility(View.VISIBLE);
            } else {
                questionView.setVisibility(View.GONE);
            }

            // Duration is multiplied by 1000 and raised to at least 1000, so the label reads at
            // least 00:01. Example: 75.4 gives 75400, shown as 01:15.
            double duration = message.getDuration() * 1000;
            if(duration < 1000){
                duration = 1000;
            }
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            durationView.setText(timeFormat.format(duration));
            // The width uses the duration as the message reports it, not the clamped label value.
            int width = audioWidth(message.getDuration());
            if (width > 0) {
                playButton.setWidth(width);
            }
            // The tag lets the play listener find the message of the current bind.
            playButton.setTag(message);
            if (message.getAttrs() != null) {
                Object object = message.getAttrs().get("isNew");
                // The cast expects an Integer, and only the value 1 shows the marker.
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
                // With no local file, the button is given the per-message cache path and a
                // download to that path starts on every bind of such a message.
                String path = FilePathUtil.getLocalPath(getContext(), message.getMessageId());
                playButton.setPath(path);
                FileDownloader.download(message.getFileUrl(), path, null);
            }
        }
    }
}
