/*
 * Shows the user's collections as swipeable tabs, one CollectionFragment for each title in the
 * collection_tabs string array. onCreate loads the titles before initFragments builds the pages.
 * It then gives the pages to a ViewPager through TabAdapter and binds the PagerSlidingTab to that
 * pager. Each page learns what to list from its categoryId argument.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.slidetab.PagerSlidingTab;
import com.mivivel.wish.R;
import com.mivivel.wish.fragment.CollectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 *
 */

public class CollectionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, searchButton;
    private TextView titleView;

    /**
     * Must be loaded before initFragments, which builds one page per entry; TabAdapter also reads
     * it for the count and the titles.
     */
    private String[] tabTitles;
    private PagerSlidingTab tabs;
    private ViewPager viewPager;

    /**
     * Filled once by initFragments; index i holds the page for tabTitles[i].
     */
    List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        backButton.setOnClickListener(this);
        titleView.setText("我的收藏");

        tabTitles = getResources().getStringArray(R.array.collection_tabs);

        searchButton = (ImageView) findViewById(R.id.action_right);
        searchButton.setImageResource(R.drawable.search_black_icon);
        // The search icon gets its image and listener but stays hidden, and onClick has no case
        // for it.
        searchButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(this);

        initFragments();
        tabs = (PagerSlidingTab) findViewById(R.id.collection_tabs);
        viewPager = (ViewPager) findViewById(R.id.collection_viewpager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // Opens on the first tab without a scroll animation.
        viewPager.setCurrentItem(0, false);
        tabs.setViewPagerAnim(false);
        tabs.setViewPager(viewPager);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initFragments() {
        for (int i = 0; i < tabTitles.length; i++) {
            CollectionFragment collectionFragment = new CollectionFragment();
            Bundle bundle = new Bundle();
            // Tab 0 gets categoryId "4" and tab 1 gets "1"; any further tab gets an empty bundle
            // with no categoryId.
            if (i == 0) {
                bundle.putString("categoryId", "4");
            } else if (i == 1) {
                bundle.putString("categoryId", "1");
            }
            collectionFragment.setArguments(bundle);
            fragments.add(collectionFragment);
        }
    }

    /**
     * 标签适配器
     */
    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 before the titles are loaded; otherwise one page per title, which matches
            // the size of fragments.
            return tabTitles == null ? 0 : tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initFragments rather than a new one, so position i
            // maps to the page created for tabTitles[i].
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
