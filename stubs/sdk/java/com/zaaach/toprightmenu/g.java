// Stand-in for the TopRightMenu popup (obfuscated name g, com.zaaach.toprightmenu): a list of items
// shown below a view; a tap hands the item to the listener and closes it. Written from the app's
// calls; obfuscated names kept.
package com.zaaach.toprightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class g {

    /** Told the position and the item tapped. */
    public interface a {
        void a(int position, com.zaaach.toprightmenu.a item);
    }

    protected final Activity activity;
    protected List<com.zaaach.toprightmenu.a> items = new ArrayList<>();
    protected boolean dimBackground = true;
    protected boolean animate = true;
    protected int animationStyle = -1;
    protected int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int selected = -1;
    private a listener;
    private PopupWindow popup;

    public g(Activity activity) {
        this.activity = activity;
    }

    /** Whether items show icons; the app's items have none. */
    public g a(boolean showIcon) {
        return this;
    }

    /** Whether the activity dims while the menu shows. */
    public g b(boolean dim) {
        this.dimBackground = dim;
        return this;
    }

    /** Whether the menu shows with its animation style. */
    public g c(boolean animate) {
        this.animate = animate;
        return this;
    }

    /** The animation style of the menu. */
    public g a(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public g a(List<com.zaaach.toprightmenu.a> items) {
        this.items = items;
        return this;
    }

    public g a(a listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the menu below the anchor, moved by the offsets in px. */
    public g a(View anchor, int xOffset, int yOffset) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final com.zaaach.toprightmenu.a item = items.get(i);
            TextView row = new TextView(activity);
            row.setText(item.c);
            row.setTextColor(i == selected ? 0xFF59B4FF : 0xFF333333);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null) {
                        popup.dismiss();
                    }
                    if (listener != null) {
                        listener.a(position, item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        if (animate && animationStyle != -1) {
            popup.setAnimationStyle(animationStyle);
        }
        if (dimBackground) {
            setAlpha(0.7f);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setAlpha(1f);
                }
            });
        }
        popup.showAsDropDown(anchor, xOffset, yOffset);
        return this;
    }

    private void setAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
