/*
 * Hands callers the implementer's BaseActivity, for fragments that need their host activity.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.activity.BaseActivity;

public interface BaseFragmentCallBack {

    BaseActivity getMainActivity();
}
