package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.content.Context;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Fixed-text hint shown while the business memo list is empty. Its one button goes to the
 * listener, which dismisses the dialog.
 */
public class BusinessToastDialog extends ClickThroughDialog {

    public BusinessToastDialog(Context context, int theme, LeaveMyDialogListener listener) {
        // CommonDialog uses the same button id, so a listener shared by both cannot tell them
        // apart by id.
        super(context, theme, listener, R.layout.dialog_business_toast, R.id.dialog_business1_button_03);
    }
}
