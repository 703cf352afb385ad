package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Scales a bitmap to a target size following an ImageView.ScaleType.
 */
public class MyBitMap {

    /**
     * FIT_XY stretches to width x height; CENTER_CROP fills width x height and cuts the overflow;
     * every other type fits the whole picture inside width x height keeping its aspect ratio.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, ImageView.ScaleType scaleType) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float scale = Math.max((float) width / srcWidth, (float) height / srcHeight);
            int cropWidth = Math.min(srcWidth, Math.round(width / scale));
            int cropHeight = Math.min(srcHeight, Math.round(height / scale));
            Bitmap cropped = Bitmap.createBitmap(src, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2,
                    cropWidth, cropHeight);
            return Bitmap.createScaledBitmap(cropped, width, height, true);
        } else if (scaleType != ImageView.ScaleType.FIT_XY) {
            float scale = Math.min((float) width / srcWidth, (float) height / srcHeight);
            int dstWidth = Math.max(1, Math.round(srcWidth * scale));
            int dstHeight = Math.max(1, Math.round(srcHeight * scale));
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
