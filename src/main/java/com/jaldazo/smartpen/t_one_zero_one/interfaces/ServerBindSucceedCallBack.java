/*
 * Single no-argument notification for a successful server bind.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface ServerBindSucceedCallBack {
    void onCallBack();
}
