package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.content.Context;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Two-line hint dialog (empty notebook list, empty notebook). The lines are set with setShowMsg,
 * which callers call after show(); its one button goes to the listener, which dismisses.
 */
public class CommonDialog extends ClickThroughDialog {

    public CommonDialog(Context context, int theme, LeaveMyDialogListener listener) {
        super(context, theme, listener, R.layout.dialog_common, R.id.dialog_business1_button_03);
    }

    /**
     * Call after show(). Before onCreate the text views are not inflated, so findViewById returns
     * null and this throws.
     */
    public void setShowMsg(String msg1, String msg2) {
        ((TextView) findViewById(R.id.common_dialog_msg_1)).setText(msg1);
        ((TextView) findViewById(R.id.common_dialog_msg_2)).setText(msg2);
    }
}
