/*
 * Single no-argument notification, OnCallBack, for any caller needing a plain signal.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface CommonCallBack {
    void OnCallBack();
}
