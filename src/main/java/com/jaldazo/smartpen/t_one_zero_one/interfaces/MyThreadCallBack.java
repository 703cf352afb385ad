/*
 * Single no-argument callBack hook for thread work notifications.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface MyThreadCallBack {

    void callBack();
}
