package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Text entry dialog shared by rename, new folder, nickname, password change and e-mail. The
 * layout holds one section per use (edit_enter_newly_built_layout, edit_enter_modify_password_layout,
 * edit_enter_email_layout); callers look them up after show() and show the one they need. Both
 * buttons go to the listener, which checks the input and dismisses (invalid input keeps the
 * dialog open).
 */
public class EditTextDialog extends ClickThroughDialog {

    public EditTextDialog(Context context, int theme, LeaveMyDialogListener listener) {
        // The layout and the ok and cancel button ids go to ClickThroughDialog. The listener gets
        // both clicks and tells them apart by these ids.
        super(context, theme, listener, R.layout.dialog_edit_text, R.id.bt_ed_dialog_ok, R.id.bt_ed_dialog_off);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window exists once super.onCreate has set the content, so the input mode is set
        // after it.
        super.onCreate(savedInstanceState);
        // The keyboard pushes the dialog up instead of covering the buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
