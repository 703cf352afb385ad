/*
 * Dialog result reported to the listener as one boolean passed to OnCancelCallBack.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface DialogClickListener {
    void OnCancelCallBack(boolean isTrue);
}
