/*
 * Receives each pen Dot one per call, plus connect, disconnect and service-discovered events.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;

public interface BluetoothListener {
    void onCallBack(Dot paramDot);

    void onConnected();

    void onDisConnected();

    void onServiceDiscovered();

}
