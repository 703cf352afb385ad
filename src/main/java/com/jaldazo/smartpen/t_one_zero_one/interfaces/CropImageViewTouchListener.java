/*
 * Forwards raw MotionEvent touches from a crop image view to one listener.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.view.MotionEvent;

public interface CropImageViewTouchListener {

    void onTouchEvent(MotionEvent event);
}
