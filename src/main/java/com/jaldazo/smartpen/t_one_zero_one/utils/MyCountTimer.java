/*
 * A CountDownTimer that disables a TextView while counting and re-enables it at the end,
 * optionally switching its text colour. It also reports to a BaseHandler: IN_RUNNING with an "Ns"
 * string on each tick and END_RUNNING with the end text on finish. A colour of 0 and a null view
 * or handler are each skipped.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;

public class MyCountTimer extends CountDownTimer {
    public static final int IN_RUNNING = 1003;
    public static final int END_RUNNING = 1002;

    /**
     * 倒计时总毫秒数
     */
    public static long TIME_COUNT = 61000L;
    private TextView btn;
    private int endStrRid;
    private int normalColor;
    private int timingColor;
    /**
     * Static, so a handler passed to any constructor replaces the one every instance uses,
     * including instances built earlier.
     */
    private static BaseHandler mHandler;

    public MyCountTimer(long millisInFuture, long countDownInterval,
                        TextView btn, int endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    /**
     * With TIME_COUNT 61000 the first tick reports 61000 ms or just under, and both display as
     * 60s.
     */
    public MyCountTimer(TextView btn, int endStrRid) {
        this(TIME_COUNT, 1000, btn, endStrRid);
    }

    public MyCountTimer(TextView btn) {
        this(btn, R.string.regain_get_code);
    }

    public MyCountTimer(TextView tv_varify, int normalColor, int timingColor) {
        this(tv_varify);
        this.normalColor = normalColor;
        this.timingColor = timingColor;
    }

    public MyCountTimer(TextView tv_varify, int normalColor, int timingColor, BaseHandler handler) {
        this(tv_varify);
        this.normalColor = normalColor;
        this.timingColor = timingColor;
        mHandler = handler;
    }

    /**
     * No TextView here, so only handler messages are produced and END_RUNNING carries null instead
     * of a string.
     */
    public MyCountTimer(long millisInFuture, long countDownInterval, BaseHandler handler) {
        super(millisInFuture, countDownInterval);
        mHandler = handler;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        // A color of 0 is not applied.
        if (btn != null && normalColor != 0) {
            btn.setTextColor(normalColor);
        }
        if (btn != null) {
            btn.setEnabled(true);
        }
        if (mHandler != null) {
            mHandler.obtainMessage(END_RUNNING, btn != null ? btn.getContext().getString(endStrRid) : null).sendToTarget();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        if (btn != null && timingColor != 0) {
            btn.setTextColor(timingColor);
        }
        if (btn != null) {
            btn.setEnabled(false);
        }
        if (mHandler == null) {
            return;
        }
        // An exact second is shifted down by one so it reads like the values just below it: 60000
        // gives 59s, and 59950 also gives 59s.
        if (millisUntilFinished % 1000 == 0) {
            mHandler.obtainMessage(IN_RUNNING, (millisUntilFinished / 1000 - 1) + "s").sendToTarget();
        } else {
            mHandler.obtainMessage(IN_RUNNING, (millisUntilFinished / 1000) + "s").sendToTarget();
        }
    }

}
