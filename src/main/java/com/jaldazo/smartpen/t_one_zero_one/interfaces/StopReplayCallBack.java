/*
 * Single no-argument notification to stop replay.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface StopReplayCallBack {
    void onStopReplay();
}
