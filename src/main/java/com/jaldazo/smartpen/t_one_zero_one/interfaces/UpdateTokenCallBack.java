/*
 * Delivers an updated token string to the listener.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface UpdateTokenCallBack {
    void onUpdateCallBack(String token);
}
