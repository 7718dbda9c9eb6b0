/*
 * Lists majors in two pager tabs titled from the major_tabs array, each backed by a fragment that
 * receives the launching intent's majorFrom and projectId. majorFrom also sets the page title and
 * the search button's target: 1 opens plan major search for projectId, and any other value opens
 * the general major search.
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

import com.avos.avoscloud.AVAnalytics;
import com.slidetab.PagerSlidingTab;
import com.mivivel.wish.R;

/**
 * Description: 专业列表页
 */
public class MajorActivity extends BaseActivity implements View.OnClickListener
{
    private PagerSlidingTab tabs;
    private ViewPager viewPager;

    /**
     * Read from the launching intent and 0 when the extra is absent; only 1 selects the plan
     * title, plan search and plan arguments.
     */
    private int majorFrom;
    /**
     * Defaults to 0 when absent. It is passed to the plan search and to both fragments.
     */
    private int projectId;
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightButton;

    /**
     * Held by the activity so getItem returns the same instance each time the pager asks for a
     * page.
     */
    private MajorBenKeFragment benKeFragment;
    private MajorZhuanKeFragment zhuanKeFragment;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action_back:

                finish();

                break;

            case R.id.action_right:
                Intent intent;
                if (majorFrom == 1)
                {
                    /*从计划工具进入*/
                    intent = new Intent(this, PlanMajorSearchActivity.class);
                    // projectId is forwarded only on the plan path; the general search gets no
                    // extras.
                    intent.putExtra("projectId", projectId);
                    AVAnalytics.onEvent(this,"3PlanMajorSearch");
                } else
                {
                    /*从专业库进入*/
                    intent = new Intent(this, MajorSearchActivity.class);
                    AVAnalytics.onEvent(this,"2MajorSearch");
                }
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_major);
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

        if (majorFrom == 1)
        {
            titleView.setText(getString(R.string.title_plan_major));
        } else
        {
            titleView.setText(getString(R.string.title_major));
        }


        tabs = (PagerSlidingTab) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // The first tab is selected without animation, and the tab strip is bound only after the
        // adapter is set.
        viewPager.setCurrentItem(0, false);
        tabs.setViewPagerAnim(false);
        tabs.setViewPager(viewPager);
    }

    /**
     * Serves the two major fragments by position. getCount follows the length of major_tabs, but
     * getItem handles only positions 0 and 1 and returns null for any other position.
     */
    private class TabAdapter extends FragmentPagerAdapter
    {

        private String[] titles;

        TabAdapter(FragmentManager fm)
        {
            super(fm);
            titles = getResources().getStringArray(R.array.major_tabs);
        }

        @Override
        public int getCount()
        {
            return (titles == null) ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            Bundle bundle = null;
            switch (position)
            {
                case 0:
                    // Arguments are attached only when the fragment is first created, so later
                    // calls return it unchanged with the same majorFrom and projectId.
                    if (benKeFragment == null)
                    {
                        benKeFragment = new MajorBenKeFragment();

                        //传递参数
                        bundle = new Bundle();
                        bundle.putInt("majorFrom", majorFrom);
                        bundle.putInt("projectId", projectId);
                        benKeFragment.setArguments(bundle);

                    }
                    fragment = benKeFragment;
                    break;
                case 1:
                    if (zhuanKeFragment == null)
                    {
                        zhuanKeFragment = new MajorZhuanKeFragment();

                        //传递参数
                        bundle = new Bundle();
                        bundle.putInt("majorFrom", majorFrom);
                        bundle.putInt("projectId", projectId);
                        zhuanKeFragment.setArguments(bundle);

                    }
                    fragment = zhuanKeFragment;
                    break;

                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // position comes from the pager within getCount, so it stays inside the titles array.
            return titles[position];
        }
    }
}
