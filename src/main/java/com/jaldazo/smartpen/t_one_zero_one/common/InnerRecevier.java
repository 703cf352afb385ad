/*
 * Reacts to two broadcasts by updating shared static state in ApplicationResources. A home or
 * recent-apps key press clears the foreground flag. Bluetooth turning off clears the connected
 * flag and removes the status-bar icon. Bluetooth coming on asks the service to reconnect to the
 * last pen, but only when a service exists, no pen is connected and a last device is known.
 */
package com.jaldazo.smartpen.t_one_zero_one.common;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.service.BluetoothLEService;

/**
 * Registered by ApplicationResources for the home / recent-apps keys and for Bluetooth being
 * switched on or off.
 */
public class InnerRecevier extends BroadcastReceiver {

    private static final String TAG = "InnerRecevier";

    /**
     * Key of the extra that carries why system dialogs close, followed by the two reason values
     * acted on; any other reason is ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Home键或最近任务键：应用切到后台，下次有界面启动时再置为前台
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)
                    || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                Log.i(TAG, "onReceive: " + reason);
                ApplicationResources.isCurrentRunningForeground = false;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Defaults to ERROR, so an intent without a state falls to default and changes
            // nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                // TURNING_OFF is handled like OFF, so the flag and icon are cleared as soon as
                // shutdown starts.
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    // 蓝牙关闭：笔已断开
                    Log.i(TAG, "onReceive: bluetooth off");
                    ApplicationResources.isBluetoothConnected = false;
                    ApplicationResources.deleteIconToStatusbar(context);
                    break;
                case BluetoothAdapter.STATE_ON:
                    // 蓝牙打开：重新连接上次的笔
                    Log.i(TAG, "onReceive: bluetooth on");
                    BluetoothLEService service = ApplicationResources.getService();
                    if (service != null && !ApplicationResources.isBluetoothConnected
                            && ApplicationResources.lastConnectBlt != null) {
                        service.connect(ApplicationResources.lastConnectBlt);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
