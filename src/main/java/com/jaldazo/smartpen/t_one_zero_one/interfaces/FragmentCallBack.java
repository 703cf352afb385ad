/*
 * Hands callers the implementer's MainActivity instance through one getter.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;

public interface FragmentCallBack {
    MainActivity getMainActivity();
}
