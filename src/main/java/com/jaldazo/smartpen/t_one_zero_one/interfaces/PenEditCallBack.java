/*
 * Single no-argument notification for a pen edit action.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface PenEditCallBack {
    void onCallBack();
}
