/*
 * Single no-argument notification, onUserIsLoginCallback, for a user login event.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface UserIsExistCallBack {
    void onUserIsLoginCallback();
}
