/*
 * Hands callers the implementer's ChildScheduleActivity instance through one getter.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.activity.ChildScheduleActivity;

public interface ChildScheduleCallBack {
    ChildScheduleActivity getChildScheduleActivity();
}
