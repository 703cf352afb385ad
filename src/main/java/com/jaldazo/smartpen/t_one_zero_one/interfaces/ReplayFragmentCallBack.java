/*
 * Hands callers the implementer's SmartPenEnterActivity through getMainActivity.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;

public interface ReplayFragmentCallBack {
    SmartPenEnterActivity getMainActivity();
}
