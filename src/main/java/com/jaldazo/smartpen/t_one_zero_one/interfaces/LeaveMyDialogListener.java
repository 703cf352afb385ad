/*
 * Click listener that receives the clicked View from a dialog.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.view.View;

public interface LeaveMyDialogListener {
    void onClick(View v);
}
