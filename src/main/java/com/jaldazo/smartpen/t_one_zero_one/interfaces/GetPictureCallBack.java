/*
 * Delivers an obtained picture to a listener as a Bitmap, not as a file path.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.graphics.Bitmap;

public interface GetPictureCallBack {
    void onPicturePathCallBack(Bitmap bitmap);
}
