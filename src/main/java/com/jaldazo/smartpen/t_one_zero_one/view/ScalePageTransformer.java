/*
 * Scales each ViewPager page by its distance from the center: 1.1 at position 0, falling linearly
 * to 1.0 at ±1 and beyond.
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 特效的效果：当前页放大，两侧页缩回原大小
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    public static final float MAX_SCALE = 1.1f;
    public static final float MIN_SCALE = 1.0f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }
        // Example: a position of 0.5 or -0.5 gives 1.0 + 0.1 × 0.5 = 1.05.
        float tempScale = position < 0 ? MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 + position) : MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - position);
        page.setScaleX(tempScale);
        page.setScaleY(tempScale);

        // Below API 19 the parent is asked to lay out again after the scale changes.
        if (Build.VERSION.SDK_INT < 19) {
            page.getParent().requestLayout();
        }

    }
}
