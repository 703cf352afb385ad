/*
 * Email dialog choice: either a selected position as an int, or a cancel with no arguments.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface EmailSendCallBack {
    void onSelectCallBack(int position);
    void onCancelCallBack();
}
