/*
 * Turns the system screen-on, screen-off and user-present broadcasts into calls on one
 * ScreenStateListener. begin stores the listener, registers the inner receiver and reports the
 * present state straight away, so the listener has a state before any broadcast comes in.
 * unregisterListener removes that same receiver. The receiver is created once in the constructor
 * and reused, so every register must be matched by exactly one unregister.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Listens for screen on / screen off / unlocked (user present) and forwards them to a
 * ScreenStateListener.
 */
public class ScreenListener {

    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * Only registered inside begin, after the listener has been set, so mScreenStateListener is
     * already assigned when onReceive runs. Actions other than the three in the filter are
     * ignored.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {           // 开屏
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {   // 锁屏
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mScreenStateListener.onUserPresent();
            }
        }
    }

    /**
     * Registers the receiver and reports the current screen state at once. MainActivity calls it
     * once in onCreate and unregisterListener once in onDestroy.
     */
    public void begin(ScreenStateListener listener) {
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // These three broadcasts are delivered only to receivers registered in code, which is why
        // the receiver is registered here and not in the manifest.
        mContext.registerReceiver(mScreenReceiver, filter);
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Broadcasts only report changes, so the current state is sent once right after
        // registering. For example, if the screen is already on, onScreenOn fires before any
        // broadcast.
        if (manager.isScreenOn()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    public void unregisterListener() {
        // Must pair with one earlier begin. Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
