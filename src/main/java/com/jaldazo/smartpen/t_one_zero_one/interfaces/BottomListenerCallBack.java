/*
 * Bottom-bar actions: email and share get the clicked View, while class and print take no
 * arguments.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.view.View;

public interface BottomListenerCallBack {
    public void onSendEmail(View v);
    public void onShare(View v);
    public void onClass();
    public void onPrint();
}
