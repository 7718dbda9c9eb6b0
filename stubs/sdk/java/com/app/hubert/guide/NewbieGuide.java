// Stand-in for NewbieGuide (com.app.hubert.guide): shows guide pages one after another over the
// screen, darkening all but their bright views; a label records that the guide was shown. Written
// from the app's calls.
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {

    private final Fragment fragment;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label = "";
    private boolean alwaysShow = false;
    private int current = -1;
    private GuideLayout layout;

    private NewbieGuide(Fragment fragment) {
        this.fragment = fragment;
    }

    public static NewbieGuide with(Fragment fragment) {
        return new NewbieGuide(fragment);
    }

    /** The name the showing of this guide is recorded under. */
    public NewbieGuide setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Whether the guide shows even when its label records it was shown. */
    public NewbieGuide alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public NewbieGuide addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        Activity activity = fragment.getActivity();
        if (activity == null || pages.isEmpty()) {
            return;
        }
        SharedPreferences shown = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        // An empty label is accepted here and recorded like any other, unlike NewbieGuide, whose
        // show throws an IllegalArgumentException when no label has been set.
        if (!alwaysShow && shown.getBoolean(label, false)) {
            return;
        }
        shown.edit().putBoolean(label, true).apply();
        layout = new GuideLayout(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(0);
    }

    private void showPage(int index) {
        current = index;
        GuidePage page = pages.get(index);
        layout.removeAllViews();
        layout.page = page;
        if (page.layoutRes != 0) {
            LayoutInflater.from(layout.getContext()).inflate(page.layoutRes, layout, true);
        }
        if (page.enterAnimation != null) {
            layout.startAnimation(page.enterAnimation);
        }
        layout.invalidate();
    }

    private void next() {
        GuidePage page = pages.get(current);
        if (page.exitAnimation != null) {
            layout.startAnimation(page.exitAnimation);
        }
        if (current + 1 < pages.size()) {
            showPage(current + 1);
        } else {
            layout.clearAnimation();
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    /** Darkens the screen but for the page's bright views and takes the taps. */
    private class GuideLayout extends FrameLayout {
        GuidePage page;

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path dark = new Path();
            dark.setFillType(Path.FillType.EVEN_ODD);
            dark.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (page != null) {
                for (HighLight highLight : page.highLights) {
                    dark.addRect(highLight.getRect(this), Path.Direction.CW);
                }
            }
            Paint paint = new Paint();
            paint.setColor(0xB3000000);
            canvas.drawPath(dark, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && page != null) {
                boolean onBright = false;
                for (HighLight highLight : page.highLights) {
                    RectF rect = highLight.getRect(this);
                    onBright |= rect.contains(event.getX(), event.getY());
                }
                if (onBright || page.everywhereCancelable) {
                    next();
                }
            }
            return true;
        }
    }
}
