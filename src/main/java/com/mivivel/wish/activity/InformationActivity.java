/*
 * Shows news in three category tabs, each an InformationFragment, with a search button that opens
 * InformationSearchActivity. initViews creates the fragments before it sets the adapter, because
 * TabAdapter serves pages straight from the fragments list by position and takes its count and tab
 * titles from titles. The list and the array must therefore keep the same length and order.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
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
import com.mivivel.wish.fragment.InformationFragment;

import java.util.ArrayList;
import java.util.List;

public class InformationActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    private PagerSlidingTab tabs;
    private ViewPager viewPager;

    /**
     * Filled once by createFragments; the fragment at index i belongs to the tab titled titles[i].
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Its length sets both the number of fragments created and the adapter's page count.
     */
    private String[] titles = {"实时新闻", "招生信息", "高考政策"};

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("高考资讯");
        backButton.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.action_right);
        searchButton.setImageResource(R.drawable.search_black_icon);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        tabs = (PagerSlidingTab) findViewById(R.id.infromation_tabs);
        viewPager = (ViewPager) findViewById(R.id.information_viewpager);
        createFragments();
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0, false);
        tabs.setViewPagerAnim(false);
        tabs.setViewPager(viewPager);
        // With three pages, a limit of 3 keeps every page alive, so swiping between tabs never
        // recreates a fragment.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Each fragment receives categoryId i + 1 as a string, so tabs 0, 1 and 2 ask for categories
     * "1", "2" and "3".
     */
    private void createFragments() {
        int max = titles.length;
        for (int i = 0; i < max; i++) {
            InformationFragment fragment = new InformationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("categoryId", String.valueOf(i + 1));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_back) {
            finish();
        }
        if (id == R.id.action_right) {
            Intent search = new Intent(this, InformationSearchActivity.class);
            startActivity(search);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        initViews();
    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
