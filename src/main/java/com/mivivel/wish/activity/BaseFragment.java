/*
 * Base fragment that inflates its layout from getLayoutId, hands it to initView, and calls
 * initData once on first visibility, for lazy loading inside a ViewPager. Visibility can be
 * reported before or after the view exists. setUserVisibleHint only triggers loading once
 * viewCreated is true, and onActivityCreated covers the case where the fragment was already
 * visible when its view was built.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVAnalytics;

public abstract class BaseFragment extends Fragment {
    /**
     * 该fragment是否已被加载过一次. 主要用于分辨, 是否第一次可见.
     */
    public boolean hasLoaded;
    /**
     * view是否已经初始化
     */
    private boolean viewCreated;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            //如果该fragment在用户可见的ViewPager中，需要调用此函数
            onFirstVisible();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(inflater, view, savedInstanceState);
        // Set after initView so setUserVisibleHint never triggers loading before the subclass has
        // bound its views.
        viewCreated = true;
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart(getClass().getSimpleName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated) {
            //fragment从不可见变成可见
            if (!hasLoaded) {
                onFirstVisible();
            }
        }
    }

    /**
     * Marks the fragment as loaded before initData runs, so later visibility changes skip
     * reloading.
     */
    protected void onFirstVisible() {
        hasLoaded = true;
        initData();
    }

    /**
     * 第一次可见时加载数据，子类按需覆盖
     */
    protected void initData() {
    }

    protected abstract void initView(LayoutInflater inflater, View view, Bundle savedInstanceState);

    protected abstract int getLayoutId();
}
