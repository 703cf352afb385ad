package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.content.Context;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Evernote account dialog: unbind the account, log in with a different account, or cancel.
 * Every click goes to the listener, which tells the buttons apart by view id and dismisses.
 */
public class AccountSwitchDialog extends ClickThroughDialog {

    public AccountSwitchDialog(Context context, int theme, LeaveMyDialogListener listener) {
        // The listener receives only the clicked View and must match its id against these three
        // ids.
        super(context, theme, listener, R.layout.dialog_account_switch, R.id.account_dialog_unbind,
                R.id.account_dialog_select_different_account, R.id.bt_dialog_cancel_btn);
    }
}
