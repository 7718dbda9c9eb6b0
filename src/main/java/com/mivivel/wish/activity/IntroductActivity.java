/*
 * Shows three intro pages in a ViewPager, with a row of dot indicators; a button on the last page
 * opens LoginActivity and finishes this activity. onCreate inflates every page and creates one dot
 * for each layout in the same loop, so index i in pageLayouts, the page views and dotViews refers
 * to the same page. GuidePageChangeListener moves the focused dot whenever a page is selected.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivel.wish.R;

import java.util.ArrayList;
import java.util.List;

public class IntroductActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private ImageView[] dotViews;

    private IntroductAdapter pagerAdapter;

    /**
     * Its length sets both the number of pages and the number of dots.
     */
    private int[] pageLayouts = {
            R.layout.introduction1,
            R.layout.introduction2,
            R.layout.introduction4
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.intro_in:
                Intent login = new Intent(this, LoginActivity.class);
                startActivity(login);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduct);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        dotContainer = (LinearLayout) findViewById(R.id.dotGroup);
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> pageViews = new ArrayList<>();
        dotViews = new ImageView[pageLayouts.length];

        int width = (int) getResources().getDimension(R.dimen.dot_size);
        int padding = (int) getResources().getDimension(R.dimen.dot_padding);
        for (int i = 0; i < pageLayouts.length; i++) {
            pageViews.add(inflater.inflate(pageLayouts[i], null));

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width, width);
            layoutParams.setMargins(padding, 0, padding, 0);
            imageView.setLayoutParams(layoutParams);
            dotViews[i] = imageView;

            // The pager starts on page 0, so the first dot starts focused.
            if (i == 0) {
                dotViews[i].setImageResource(R.drawable.page_indicator_focused);
            } else {
                dotViews[i].setImageResource(R.drawable.page_indicator);
            }

            dotContainer.addView(dotViews[i]);
        }

        pagerAdapter = new IntroductAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Holds views inflated in advance and adds or removes those same objects as pages, so no page
     * is inflated twice; isViewFromObject compares identity because instantiateItem returns the
     * view itself.
     */
    class IntroductAdapter extends PagerAdapter {
        List<View> pageViews;

        public IntroductAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ViewPager pager = ((ViewPager) arg0);
            ViewGroup group = (ViewGroup) pageViews.get(arg1);

            pager.addView(group);
            // Only the last layout is expected to contain intro_in; it must be an ImageView there,
            // or the cast or the listener call fails. The listener is attached again each time
            // that page is instantiated.
            if (arg1 == pageViews.size() - 1) {
                ImageView vipButton = (ImageView) group.findViewById(R.id.intro_in);
                vipButton.setOnClickListener(IntroductActivity.this);
            }
            return group;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Resets every dot and focuses the selected one. Example: selecting page 2 sets dots 0 and
         * 1 to plain and dot 2 to focused.
         */
        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < dotViews.length; i++) {
                if (arg0 != i) {
                    dotViews[i].setImageResource(R.drawable.page_indicator);
                } else {
                    dotViews[arg0].setImageResource(R.drawable.page_indicator_focused);
                }

            }
        }

    }
}
