/*
 * Hands callers the implementer's BaseFragmentActivity, for fragments that need access to their
 * host activity.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;

public interface FragmentCallBackBaseFragment {

    BaseFragmentActivity getBaseFragmentActivity();
}
