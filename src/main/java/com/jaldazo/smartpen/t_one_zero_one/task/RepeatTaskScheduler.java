/*
 * Broadcast receiver that decides on each broadcast whether to run an Evernote image sync. It
 * reads the FILES_SYNC_WIFI flag from the accountInfo preferences, defaulting to true, and checks
 * connectivity and that the Evernote session is logged in. Only when these checks pass does it
 * hand off to MyEvernoteUtil.setMakeNote, which does the work asynchronously.
 */
package com.jaldazo.smartpen.t_one_zero_one.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.client.android.EvernoteSession;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.IOException;

public class RepeatTaskScheduler extends BroadcastReceiver {

    private Context mContext;  //上下文运行环境
    public static final String ACTION = "com.jaldazo.smartpen.action.RepeatTaskSchedule";
    private static final String TAG = "RepeatTaskScheduler";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so checkEvent can pass it on to the uploader.
        mContext = context;
        Utils utils=new Utils();

        //接收到广播，执行自己的任务

        //从sharedpreference中得到是否仅WIFI同步的设置
        SharedPreferences prefsGot =  mContext.getSharedPreferences("accountInfo", 0);
        boolean WiFistate = prefsGot.getBoolean("FILES_SYNC_WIFI",true);
        Log.i(TAG, "onReceive: 重复任务调度广播启动 仅WIFI启动 = "+WiFistate
        +"\n网络 = "+Utils.isNetworkAvaliable(mContext)
        +"\nWIFI = "+Utils.CheckNetworkState(mContext)
        +"\n印象笔记账号登录 = "+EvernoteSession.getInstance().isLoggedIn());

        // Wi-Fi-only mode adds Utils.CheckNetworkState to the general network and login checks;
        // when any check fails, the broadcast is only logged.
        if (WiFistate){
            if (Utils.CheckNetworkState(mContext)&& Utils.isNetworkAvaliable(mContext)&&EvernoteSession.getInstance().isLoggedIn()){

                Log.i(TAG, "重复任务调度器: 仅 WIFI 启动印象笔记任务");
                checkEvent ();

            }
            else{

                Log.i(TAG, "重复任务调度器: -WIFI-停止--印象笔记任务");

            }
        }else{
            if (Utils.isNetworkAvaliable(mContext)&&EvernoteSession.getInstance().isLoggedIn()){

                Log.i(TAG, "重复任务调度器: 启动印象笔记任务");
                checkEvent ();

            }
            else{

                Log.i(TAG, "重复任务调度器: --停止--印象笔记任务");

            }
        }
    }

    /**
     * Uses a fresh MyEvernoteUtil on each call. The IOException catch only covers setMakeNote's
     * declared exception, because upload errors surface later in its callbacks and thread.
     */
    private void checkEvent (){

        try {
            Log.i(TAG, "checkEvent: 印象笔记重复任务调用！");
            MyEvernoteUtil mMyEvernoteUtil = new MyEvernoteUtil();
            mMyEvernoteUtil.setMakeNote(mContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
