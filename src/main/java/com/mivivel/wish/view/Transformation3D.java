/*
 * Turns and shrinks pages by their offset from centre: position 0 stays flat at full size, while
 * position 0.5 gives 17.5° of Y rotation and scale 0.85, the floor.
 */
package com.mivivel.wish.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 卡片类 滑动动画
 */
public class Transformation3D implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        float minScale = 0.85f;
        float rotation1 = 35.0f;

        float scalefactor = Math.max(minScale,1-Math.abs(position));
        float rotation = rotation1 * Math.abs(position);

        if (position<0){//翻左边
            view.setRotationY(rotation);
        }else {
            view.setRotationY(-rotation);
        }
        view.setScaleX(scalefactor);
        view.setScaleY(scalefactor);
    }
}
