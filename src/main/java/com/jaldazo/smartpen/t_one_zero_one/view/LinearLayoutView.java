/*
 * Watches its own height change and, on the main loop after each change, tells a listener the soft
 * keyboard is shown or hidden. "Shown" means the height shrank by more than 50 px; any other
 * change means hidden.
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports the soft keyboard showing or hiding (the LinearLayout twin of
 * RelativeLayoutView).
 */
public class LinearLayoutView extends LinearLayout {

    /**
     * Bound to the thread that builds the view, normally the UI thread when inflated.
     */
    private Handler uiHandler = new Handler();

    //小于这个值表示键盘没弹出
    private static final int SOFTKEYPAD_MIN_HEIGHT = 50;

    public static final int KEYBORAD_SHOW = 1;
    public static final int KEYBORAD_HIDE = 0;

    private KeyBordStateListener keyBordStateListener;

    public LinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the listener runs after onSizeChanged has returned instead of inside the
        // layout pass.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                //如果屏幕变化高度超过50的话就表示键盘弹出了
                if (oldh - h > SOFTKEYPAD_MIN_HEIGHT) {
                    if (keyBordStateListener != null) {
                        keyBordStateListener.stateChange(KEYBORAD_SHOW);
                    }
                } else {
                    if (keyBordStateListener != null) {
                        keyBordStateListener.stateChange(KEYBORAD_HIDE);
                    }
                }
                Log.i("LinearLayoutView", "run: oldh = " + oldh + ", h = " + h);
            }
        });
    }

    public void setKeyBordStateListener(KeyBordStateListener keyBordStateListener) {
        this.keyBordStateListener = keyBordStateListener;
    }

    /**
     * 定义键盘的两种状态的接口
     */
    public interface KeyBordStateListener {
        void stateChange(int state);
    }
}
