/*
 * Receives pen signals, one Dot per onReceiveDot call.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;

public interface TQLPenSignal {
    void onReceiveDot
            (Dot paramDot);
}
