/*
 * Hosts a two-page pager of college and major reference fragments under a sliding tab strip, with
 * a search button in the toolbar. The integer extras "projectId" and "majorFrom" from the
 * launching intent go into both fragments' arguments and set the title and search target. The
 * pager adapter keeps its fragment fields pointed at whatever instances the pager really shows, so
 * the back key can close the college page's drop-down menu before leaving the screen.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.slidetab.PagerSlidingTab;
import com.mivivel.wish.R;
import com.mivivel.wish.fragment.CollegeFragment;
import com.mivivel.wish.fragment.MajorFragment;

public class ReferActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView rightButton;
    private TextView titleView;
    private PagerSlidingTab tabs;
    private ViewPager viewPager;
    private CollegeFragment collegeFragment;
    private MajorFragment majorFragment;
    /**
     * Both read from the intent in onCreate, defaulting to 0, and passed on unchanged to the
     * fragments and the plan-major search.
     */
    private int projectId;
    private int majorFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        backButton.setOnClickListener(this);

        rightButton = (ImageView) findViewById(R.id.action_right);
        rightButton.setImageResource(R.drawable.search_black_icon);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        Intent intent = getIntent();
        projectId = intent.getIntExtra("projectId", 0);
        majorFrom = intent.getIntExtra("majorFrom", 0);

        // majorFrom 1 switches the title and the search button to the plan-major mode; any other
        // value uses the general reference mode.
        if (majorFrom == 1) {
            titleView.setText(getString(R.string.title_plan_major));
        } else {
            titleView.setText(getString(R.string.data_refer));
        }

        tabs = (PagerSlidingTab) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Page 0 is shown first without animation, and the tab strip is bound only after the
        // adapter is set.
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0, false);
        tabs.setViewPagerAnim(false);
        tabs.setViewPager(viewPager);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.action_back:
                finish();
                break;

            case R.id.action_right:
                // In plan-major mode the search ignores the current page and gets the projectId;
                // otherwise page 0 opens college search and any other page opens major search.
                if (majorFrom == 1) {
                    Intent intent = new Intent(this, PlanMajorSearchActivity.class);
                    intent.putExtra("projectId", projectId);
                    startActivity(intent);
                    // Analytics events are sent for the plan-major and major searches, not for
                    // college search.
                    AVAnalytics.onEvent(this, "3PlanMajorSearch");

                } else {
                    int index = viewPager.getCurrentItem();
                    if (index == 0) {
                        startActivity(new Intent(ReferActivity.this, CollegeSearchActivity.class));
                    } else {
                        startActivity(new Intent(ReferActivity.this, MajorSearchActivity.class));
                        AVAnalytics.onEvent(this, "2MajorSearch");
                    }

                }
                break;

        }
    }

    /**
     * Fragments are created lazily with majorFrom and projectId as arguments; the page count comes
     * from the refer_data_tabs string array, 0 if it is null.
     */
    private class TabAdapter extends FragmentPagerAdapter {
        private String[] tabTitles;

        TabAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = getResources().getStringArray(R.array.refer_data_tabs);
        }

        @Override
        public int getCount() {
            return tabTitles == null ? 0 : tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Built only once per field, so repeated getItem calls return the same
                    // fragment.
                    if (collegeFragment == null) {
                        collegeFragment = new CollegeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("majorFrom", majorFrom);
                        bundle.putInt("projectId", projectId);
                        collegeFragment.setArguments(bundle);
                    }
                    return collegeFragment;
                case 1:
                    if (majorFragment == null) {
                        majorFragment = new MajorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("majorFrom", majorFrom);
                        bundle.putInt("projectId", projectId);
                        majorFragment.setArguments(bundle);
                    }
                    return majorFragment;
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager can return a fragment it already holds, such as one restored
            // after recreation, without calling getItem, so the fields are reset to the instance
            // actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                collegeFragment = (CollegeFragment) item;
            } else if (position == 1) {
                majorFragment = (MajorFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same array as the count, so each index under getCount has one.
            return tabTitles[position];
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isUsed = false;
        // Only the first back event counts; held-key repeats go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 院校页的筛选菜单打开时，返回键先关闭菜单
            if (viewPager.getCurrentItem() == 0 && collegeFragment.getDropDownMenu().isOpen()) {
                // Only the college page's menu is checked, and only while that page is the current
                // one.
                collegeFragment.closeDropDownMenu();
                isUsed = true;
            }
        }
        // When the menu was not closed, the default back handling runs, which normally leaves the
        // screen.
        if (!isUsed) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }


    }
}
