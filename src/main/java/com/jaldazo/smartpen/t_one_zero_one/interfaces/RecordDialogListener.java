/*
 * Record dialog listener that receives a name string.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface RecordDialogListener {
    void onListener(String name);
}
