/*
 * Delivers offline pen data to a listener, one Dot per call.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;

public interface DownOffLineDataCallback {
    void OffLineDataCallback(Dot dot);
}
