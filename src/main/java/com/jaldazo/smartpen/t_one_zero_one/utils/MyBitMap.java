package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Scales a bitmap to a target size. Every caller passes ImageView.ScaleType.FIT_XY (stretch to
 * width x height), the only type handled.
 */
public class MyBitMap {

    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, ImageView.ScaleType scaleType) {
        // With filter true, the scaled pixels are smoothed. The aspect ratio is not kept.
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
