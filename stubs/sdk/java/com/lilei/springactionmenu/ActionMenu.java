// Stand-in for ActionMenu of SpringActionMenu (com.lilei.springactionmenu): a centre button that opens
// and closes a row of image items; taps go to the listener. Written from the app's calls; obfuscated
// names kept.
package com.lilei.springactionmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionMenu extends LinearLayout {

    private final TextView centre;
    private b listener;
    private boolean open = false;

    public ActionMenu(Context context) {
        this(context, null);
    }

    public ActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        centre = new TextView(context);
        centre.setText("+");
        centre.setTextSize(24);
        centre.setTextColor(0xFFFFFFFF);
        centre.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF59B4FF);
        centre.setBackground(circle);
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.a(0);
                }
                setOpen(!open);
            }
        });
        addView(centre, new LayoutParams(size, size));
    }

    /** Adds an item showing the drawable. */
    public void a(int drawableRes) {
        final int position = getChildCount();
        ImageView item = new ImageView(getContext());
        item.setImageResource(drawableRes);
        item.setVisibility(open ? VISIBLE : GONE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.a(position);
                }
                setOpen(false);
            }
        });
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        addView(item, params);
    }

    public void setItemClickListener(b listener) {
        this.listener = listener;
    }

    private void setOpen(boolean open) {
        this.open = open;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
        centre.setText(open ? "×" : "+");
        if (listener != null) {
            listener.a(open);
        }
    }
}
