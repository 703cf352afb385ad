/*
 * Single no-argument hook invoked for a key-down event.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface KeyDownCallBack {
    void onKeyDown();
}
