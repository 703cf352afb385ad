/*
 * Recording start notification that carries a time string.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface StartRecordCallBack {
    void   OnStartReCord(String time);
}
