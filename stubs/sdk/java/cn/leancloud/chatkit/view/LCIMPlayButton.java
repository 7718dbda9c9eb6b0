// Stand-in for LeanCloud ChatKit's LCIMPlayButton, the play button of a voice message: a tap
// starts or stops playing the file at its path, and the listener is told.
package cn.leancloud.chatkit.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LCIMPlayButton extends TextView implements View.OnClickListener {

    public interface PlayClickListener {
        void onPlayStart();

        void onPlayStop();
    }

    private String path;
    private PlayClickListener listener;
    private MediaPlayer player;

    public LCIMPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayClickListerner(PlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (player != null) {
            stop();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
            if (listener != null) {
                listener.onPlayStart();
            }
        } catch (Exception e) {
            player.release();
            player = null;
        }
    }

    private void stop() {
        player.release();
        player = null;
        if (listener != null) {
            listener.onPlayStop();
        }
    }
}
