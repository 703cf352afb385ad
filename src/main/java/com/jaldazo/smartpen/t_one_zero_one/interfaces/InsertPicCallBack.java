/*
 * Passes a Bitmap to be inserted to the listener through OnInsertPicCallBack.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.graphics.Bitmap;

public interface InsertPicCallBack {
    void OnInsertPicCallBack(Bitmap bitmap);
}
