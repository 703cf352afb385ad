/*
 * Four playback notifications: play, pause, resume and play end.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface RecordPlayCallBack {
    void onPlayCallBack();
    void onPauseCallBack();
    void onResumePlaying();
    void onPlayEndCallBack();
}
