// Stand-in for GiraffePlayer (tcking.github.com.giraffeplayer, obfuscated name a), the video player
// of the video screen. A plain stand-in: it keeps the title, scale type and source it is given and
// its play state, and renders no video.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;

public class a {

    /** Error listener (onError). */
    public interface b {
        void a(int what, int extra);
    }

    /** Info listener (onInfo). */
    public interface c {
        void a(int what, int extra);
    }

    private final Activity activity;
    private CharSequence title;
    private String scaleType;
    private String url;
    private boolean playing;
    private Runnable onComplete;
    private b onError;
    private c onInfo;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** setScaleType */
    public a b(String scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /** onComplete */
    public a a(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    /** onInfo */
    public a a(c onInfo) {
        this.onInfo = onInfo;
        return this;
    }

    /** onError */
    public a a(b onError) {
        this.onError = onError;
        return this;
    }

    /** setTitle */
    public a a(CharSequence title) {
        this.title = title;
        return this;
    }

    /** play */
    public void a(String url) {
        this.url = url;
        playing = true;
    }

    /** onConfigurationChanged */
    public void a(Configuration newConfig) {
    }

    /** onPause */
    public void a() {
        playing = false;
    }

    /** onResume */
    public void b() {
        playing = url != null;
    }

    /** onDestroy */
    public void c() {
        playing = false;
        url = null;
    }

    /** onBackPressed: true when the player used the key itself (the stand-in never does). */
    public boolean d() {
        return false;
    }
}
