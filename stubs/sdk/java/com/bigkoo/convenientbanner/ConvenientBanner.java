// Stand-in for the ConvenientBanner widget (com.bigkoo.convenientbanner): pages made by the app's
// holders, turned every few seconds, with an indicator per page and a click listener. Written from
// the app's calls; obfuscated names kept.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.a.b;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner extends FrameLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int[] indicatorIds;
    private com.bigkoo.convenientbanner.listener.a clickListener;
    private long interval;
    private boolean turning = false;

    /**
     * The pages keep turning while the user touches the pager in this stub, unlike
     * ConvenientBanner, which stops turning on touch down and starts again on release.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (turning && count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
                handler.postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markIndicator(position);
            }
        });
    }

    /** The indicator drawables: the current page's, then the others'. */
    public ConvenientBanner a(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        makeIndicator();
        return this;
    }

    /** Where the indicator sits: the app centres it along the bottom, where it is. */
    public ConvenientBanner a(PageIndicatorAlign align) {
        // The align argument is ignored in this stub, so the indicator always stays at the bottom
        // centre, unlike ConvenientBanner, where the value sets where the indicator sits.
        return this;
    }

    /** Makes a page per data item, each by a new holder from the creator. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ConvenientBanner a(final com.bigkoo.convenientbanner.a.a creator, final List data) {
        final List<Object> pages = new ArrayList<Object>(data);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                b holder = (b) creator.a();
                View view = holder.a(getContext());
                holder.a(getContext(), position, pages.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.a(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        makeIndicator();
        return this;
    }

    public ConvenientBanner a(com.bigkoo.convenientbanner.listener.a listener) {
        this.clickListener = listener;
        return this;
    }

    /** Starts turning the pages, one every interval ms. */
    public ConvenientBanner a(long interval) {
        this.interval = interval;
        handler.removeCallbacks(turn);
        turning = true;
        handler.postDelayed(turn, interval);
        return this;
    }

    private void makeIndicator() {
        indicator.removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (indicatorIds == null || indicatorIds.length < 2 || count < 2) {
            return;
        }
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            indicator.addView(dot, params);
        }
        markIndicator(pager.getCurrentItem());
    }

    private void markIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(i == position ? indicatorIds[0] : indicatorIds[1]);
        }
    }
}
