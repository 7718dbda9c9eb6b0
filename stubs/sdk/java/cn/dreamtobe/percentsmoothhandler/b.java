// Stand-in for SmoothHandler (obfuscated name b) of PercentSmoothHandler
// (cn.dreamtobe.percentsmoothhandler): moves its target's percent to an aim in small steps on the main
// thread. Written from the app's calls; obfuscated names kept.
package cn.dreamtobe.percentsmoothhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class b extends Handler {

    private static final int STEP = 1;
    private static final long STEP_DELAY = 16;

    private final WeakReference<a> target;
    private float aim;
    private float stepped = -1f;
    private boolean smoothing = false;

    public b(WeakReference<a> target) {
        super(Looper.getMainLooper());
        this.target = target;
    }

    /** The target was set to this percent; if not by a step here, the moving stops. */
    public void a(float percent) {
        if (smoothing && percent != stepped) {
            smoothing = false;
            removeMessages(STEP);
        }
    }

    /** Moves the target's percent to the aim. */
    public void b(float percent) {
        aim = percent;
        smoothing = true;
        removeMessages(STEP);
        sendEmptyMessage(STEP);
    }

    @Override
    public void handleMessage(Message msg) {
        a view = target.get();
        if (view == null || !smoothing) {
            return;
        }
        float now = view.getPercent();
        float gap = aim - now;
        // A tenth of what is left, at least 1% a step.
        float step = Math.signum(gap) * Math.max(0.01f, Math.abs(gap) / 10f);
        stepped = Math.abs(step) >= Math.abs(gap) ? aim : now + step;
        view.setPercent(stepped);
        if (stepped == aim || view.getPercent() == now) {
            smoothing = false;
        } else {
            sendEmptyMessageDelayed(STEP, STEP_DELAY);
        }
    }
}
