/*
 * Hands callers the implementer's KeyBoardEnterActivity, even though the method is named
 * getMainActivity.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;

public interface KeyboardEnterFragmentCallBack {
    KeyBoardEnterActivity getMainActivity();
}
