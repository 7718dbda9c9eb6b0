/*
 * Cancels the pager's horizontal offset and moves each page vertically by its height times
 * position. For example, position 1 places the page one full height below.
 */
package com.mivivel.wish.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 竖直翻页：抵消 ViewPager 的横向位移，改为按页高纵向移动。
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(view.getHeight() * position);
    }
}
