package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.content.Context;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Confirmation dialog (delete, log out, location settings). Both button clicks go to the
 * listener, which tells them apart by view id; the message is set by the caller after show()
 * through findViewById(R.id.tv_dialog_content).
 */
public class ExitWarningDialog extends ClickThroughDialog {

    public ExitWarningDialog(Context context, int theme, LeaveMyDialogListener listener) {
        // Same pattern as EditTextDialog: the layout and the ok and cancel button ids go to
        // ClickThroughDialog, and both clicks go to the listener.
        super(context, theme, listener, R.layout.dialog_exit_warning, R.id.bt_dialog_ok, R.id.bt_dialog_off);
    }
}
