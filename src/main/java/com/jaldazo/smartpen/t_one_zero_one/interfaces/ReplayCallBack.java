/*
 * Replay decision reported to the listener as one boolean, IsReplay.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface ReplayCallBack {
    void onReplayCallBack(boolean IsReplay);
}
