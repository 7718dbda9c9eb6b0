// Stand-in for the PagerSlidingMenuTab widget (com.slidetab): the title row of a ViewPager whose
// pages change, so the titles can be made again. Written from the app's calls; obfuscated names kept.
package com.slidetab;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingMenuTab extends PagerSlidingTab {

    public PagerSlidingMenuTab(Context context) {
        super(context);
    }

    public PagerSlidingMenuTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Remakes the titles from the pager's adapter after its pages changed. */
    public void notifyDataSetChanged() {
        rebuild();
    }

    public void a() {
        notifyDataSetChanged();
    }
}
