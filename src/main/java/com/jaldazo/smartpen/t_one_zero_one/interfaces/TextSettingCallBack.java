/*
 * Three no-argument notifications for text color, size and font changes.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface TextSettingCallBack {
    void onTextColorChange();
    void onTextSizeChange();
    void onTextFontChange();
}
