/*
 * Shows the news tab: a pager of three InformationFragment pages with sliding tabs over it, and a
 * search icon in the top bar that opens InformationSearchActivity. Each page gets a "categoryId"
 * argument equal to its title index plus one. TabAdapter serves the fragments list built in
 * onCreateView and the titles array by the same position. Both must therefore keep the same length
 * and order.
 */
package com.mivivel.wish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.slidetab.PagerSlidingTab;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.InformationSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页第三个选项卡：高考资讯。每个标题一页 InformationFragment，右上角进入资讯搜索。
 */
public class NewsFragment extends Fragment implements View.OnClickListener {

    /**
     * The length of this array sets the page count, the number of pages built and the offscreen
     * limit.
     */
    private String[] titles = {"实时新闻", "招生信息", "高考政策"};

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        ImageView searchButton = (ImageView) view.findViewById(R.id.action_right);
        searchButton.setImageResource(R.drawable.search_black_icon);
        searchButton.setOnClickListener(this);

        // categoryId 从1开始，与 InformationActivity 相同
        fragments.clear();
        for (int i = 0; i < titles.length; i++) {
            InformationFragment fragment = new InformationFragment();
            Bundle bundle = new Bundle();
            // Example: the second title, at index 1, gets categoryId "2".
            bundle.putString("categoryId", String.valueOf(i + 1));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.news_viewpager);
        PagerSlidingTab tabs = (PagerSlidingTab) view.findViewById(R.id.news_tabs);
        // Uses the child fragment manager because the pages live inside this fragment.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        // With the limit equal to the page count, all three pages stay alive and switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(titles.length);
        tabs.setViewPagerAnim(false);
        tabs.setViewPager(viewPager);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_right) {
            startActivity(new Intent(getActivity(), InformationSearchActivity.class));
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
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
