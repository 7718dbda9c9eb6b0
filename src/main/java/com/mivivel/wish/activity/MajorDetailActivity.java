/*
 * Shows the detail screen for one major. The id, name and code are read from the launching intent,
 * and the name is shown in the header. Two swipeable tabs, profile and colleges, each receive
 * majorId as a fragment argument. The code label is filled only when MajorProfileFragment reports
 * a code through onMajorCodeLoaded; the code from the intent is stored but not displayed here. The
 * back button finishes the activity.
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

public class MajorDetailActivity extends BaseFragmentActivity implements View.OnClickListener, MajorProfileFragment.MajorCodeListener {
    private TextView majorNameView;
    private TextView majorCodeView;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Intent extras; majorId is handed to both tab fragments.
     */
    private String majorId;
    private String majorName;
    private String majorCode;

    private PagerSlidingTab tabs;
    private ViewPager viewPager;
    private MajorProfileFragment profileFragment;
    private MajorColegeFragment collegeFragment;

    @Override
    public void onMajorCodeLoaded(String majorCode) {
        majorCodeView.setText("代码: " + majorCode);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_detail);

        backButton = findViewById(R.id.action_back);
        titleView = findViewById(R.id.action_title);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.title_major_detail));

        majorNameView = findViewById(R.id.major_name);
        majorCodeView = findViewById(R.id.major_code);

        tabs = findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        majorId = intent.getStringExtra("majorId");
        majorName = intent.getStringExtra("majorName");
        majorCode = intent.getStringExtra("majorCode");

        majorNameView.setText(majorName);
        // The adapter must be set before tabs.setViewPager so the tab strip can read the page
        // titles.
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        tabs.setViewPager(viewPager);
    }

    /**
     * Supplies the two tab pages; titles come from the major_tab_array resource, which needs at
     * least two entries, because getCount is fixed at 2.
     */
    class TabAdapter extends FragmentPagerAdapter {
        private String[] titles = getResources().getStringArray(R.array.major_tab_array);

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    profileFragment = new MajorProfileFragment();
                    Bundle profileBundle = new Bundle();
                    profileBundle.putString("majorId", majorId);
                    profileFragment.setArguments(profileBundle);
                    fragment = profileFragment;
                    break;
                case 1:
                    collegeFragment = new MajorColegeFragment();
                    Bundle collegeBundle = new Bundle();
                    collegeBundle.putString("majorId", majorId);
                    collegeFragment.setArguments(collegeBundle);
                    fragment = collegeFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }
}
