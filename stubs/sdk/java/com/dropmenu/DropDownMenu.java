// Stand-in for the DropDownMenu widget (com.dropmenu): a row of filter tabs, each opening its menu
// view below the row over the content. Written from the app's calls; obfuscated names kept.
package com.dropmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {

    public interface OnTabItemClickListener {
        void onTabItemClick(int position);
    }

    /** The same listener under its short name. */
    public interface b extends OnTabItemClickListener {
        void a(int position);

        @Override
        default void onTabItemClick(int position) {
            a(position);
        }
    }

    public interface OnMenuDismissTabStateListener {
        void onDismiss();
    }

    private static final int TEXT_NORMAL = 0xFF333333;
    private static final int TEXT_CHECKED = 0xFF59B4FF;

    private final LinearLayout tabBar;
    private final FrameLayout area;
    private final View mask;
    private final FrameLayout popup;
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> menus = new ArrayList<>();
    private final List<Boolean> checked = new ArrayList<>();
    private int current = -1;
    private OnTabItemClickListener tabListener;
    private OnMenuDismissTabStateListener dismissListener;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(Color.WHITE);
        area = new FrameLayout(context);
        mask = new View(context);
        mask.setBackgroundColor(0x88000000);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        popup = new FrameLayout(context);
        popup.setVisibility(GONE);
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> menuViews) {
        setupMenu(tabTexts, menuViews, Gravity.CENTER);
    }

    public void a(List<String> tabTexts, List<View> menuViews) {
        setDropDownMenu(tabTexts, menuViews);
    }

    /** Builds the tabs, their texts placed by gravity, and the menus they open, in the same order. */
    public void setupMenu(List<String> tabTexts, List<View> menuViews, int gravity) {
        if (tabBar.getParent() == null) {
            // Views the layout put inside this menu are the content the menus open over.
            List<View> content = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                content.add(getChildAt(i));
            }
            removeAllViews();
            for (View view : content) {
                area.addView(view);
            }
            area.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            area.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(area, content.isEmpty()
                    ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        closeMenu();
        tabBar.removeAllViews();
        popup.removeAllViews();
        tabs.clear();
        menus.clear();
        checked.clear();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setTextSize(14);
            tab.setTextColor(TEXT_NORMAL);
            tab.setGravity(gravity | Gravity.CENTER_VERTICAL);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(index);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
            checked.add(false);
        }
        for (View menu : menuViews) {
            menu.setVisibility(GONE);
            if (menu.getParent() instanceof ViewGroup) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            popup.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            menus.add(menu);
        }
    }

    /** Opens the tab's menu, or closes it when it is the one open. */
    private void switchMenu(int index) {
        if (current == index) {
            closeMenu();
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            menus.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        current = index;
        popup.setVisibility(VISIBLE);
        mask.setVisibility(VISIBLE);
        updateTabColors();
        if (tabListener != null) {
            tabListener.onTabItemClick(index);
        }
    }

    public void closeMenu() {
        if (current < 0) {
            return;
        }
        if (current < menus.size()) {
            menus.get(current).setVisibility(GONE);
        }
        current = -1;
        popup.setVisibility(GONE);
        mask.setVisibility(GONE);
        updateTabColors();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void a() {
        closeMenu();
    }

    public boolean isShowing() {
        return current >= 0;
    }

    public boolean isOpen() {
        return isShowing();
    }

    public boolean b() {
        return isShowing();
    }

    /** Sets the text of the open tab. */
    public void setTabText(String text) {
        if (current >= 0 && current < tabs.size()) {
            tabs.get(current).setText(text);
        }
    }

    /** Marks a tab as holding a chosen filter. */
    public void setTabChecked(int position, boolean isChecked) {
        if (position >= 0 && position < checked.size()) {
            checked.set(position, isChecked);
            updateTabColors();
        }
    }

    public void a(int position, boolean isChecked) {
        setTabChecked(position, isChecked);
    }

    private void updateTabColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == current || checked.get(i) ? TEXT_CHECKED : TEXT_NORMAL);
        }
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.tabListener = listener;
    }

    public void setOnMenuDismissTabStateListener(OnMenuDismissTabStateListener listener) {
        this.dismissListener = listener;
    }
}
