// Stand-in for PowerMenu (com.skydoves.powermenu): a popup list of items below a view, the selected
// one in its own colours; a tap goes to the listener. Written from the app's calls; obfuscated names
// kept (the builder is e).
package com.skydoves.powermenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PowerMenu {

    /** Builds the menu. */
    public static class e {
        private final Context context;
        private final List<d_2> items = new ArrayList<>();
        private int selectedTextColor = 0xFF59B4FF;
        private int selectedMenuColor = Color.WHITE;
        private int textColor = Color.BLACK;
        private int menuColor = Color.WHITE;
        private Drawable divider;
        private int dividerHeight = 0;
        private float radius = 0f;
        private float shadow = 0f;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean showBackground = true;
        private c_2<d_2> listener;

        public e(Context context) {
            this.context = context;
        }

        public e y(List<d_2> items) {
            this.items.addAll(items);
            return this;
        }

        /** The appearing animation; the menu appears at once here. */
        public e A(MenuAnimation animation) {
            return this;
        }

        /** Text colour of the selected item. */
        public e I(int color) {
            this.selectedTextColor = color;
            return this;
        }

        /** Background colour of the selected item. */
        public e J(int color) {
            this.selectedMenuColor = color;
            return this;
        }

        /** Text colour of the other items. */
        public e K(int color) {
            this.textColor = color;
            return this;
        }

        /** Background colour of the menu. */
        public e D(int color) {
            this.menuColor = color;
            return this;
        }

        public e B(Drawable divider) {
            this.divider = divider;
            return this;
        }

        /** Divider height, in px. */
        public e C(int height) {
            this.dividerHeight = height;
            return this;
        }

        /** Corner radius, in px. */
        public e E(float radius) {
            this.radius = radius;
            return this;
        }

        /** Shadow elevation, in px. */
        public e F(float shadow) {
            this.shadow = shadow;
            return this;
        }

        /** Width, in px. */
        public e L(int width) {
            this.width = width;
            return this;
        }

        /** Whether the screen behind darkens. */
        public e H(boolean show) {
            this.showBackground = show;
            return this;
        }

        public e G(c_2<d_2> listener) {
            this.listener = listener;
            return this;
        }

        public PowerMenu z() {
            return new PowerMenu(this);
        }
    }

    private final e builder;
    private PopupWindow popup;

    private PowerMenu(e builder) {
        this.builder = builder;
    }

    /** Closes the menu. */
    public void l() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /** Shows the menu below the anchor, moved by the offsets in px. */
    public void M(View anchor, int xOffset, int yOffset) {
        Context context = builder.context;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.menuColor);
        background.setCornerRadius(builder.radius);
        list.setBackground(background);
        list.setElevation(builder.shadow);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < builder.items.size(); i++) {
            final int position = i;
            final d_2 item = builder.items.get(i);
            if (i > 0 && builder.divider != null && builder.dividerHeight > 0) {
                View divider = new View(context);
                divider.setBackground(builder.divider);
                list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        builder.dividerHeight));
            }
            TextView row = new TextView(context);
            row.setText(item.a);
            row.setPadding(pad, pad, pad, pad);
            row.setTextColor(item.b ? builder.selectedTextColor : builder.textColor);
            if (item.b) {
                row.setBackgroundColor(builder.selectedMenuColor);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.listener != null) {
                        builder.listener.a(position, item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popup = new PopupWindow(list, builder.width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // This stub darkens the screen behind the menu only when the context is an Activity, and
        // it does so by lowering that window's alpha. The library draws its own background view
        // behind the menu instead.
        if (builder.showBackground && context instanceof Activity) {
            final Window window = ((Activity) context).getWindow();
            final float alpha = window.getAttributes().alpha;
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 0.6f;
            window.setAttributes(params);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams restored = window.getAttributes();
                    restored.alpha = alpha;
                    window.setAttributes(restored);
                }
            });
        }
        popup.showAsDropDown(anchor, xOffset, yOffset);
    }
}
