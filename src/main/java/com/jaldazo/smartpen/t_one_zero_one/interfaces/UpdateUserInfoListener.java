/*
 * Single no-argument notification that user info was updated.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface UpdateUserInfoListener {
    void userInfoBeUpdated();
}
