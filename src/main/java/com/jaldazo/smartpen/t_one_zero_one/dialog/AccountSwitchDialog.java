package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Evernote account dialog: unbind the account, log in with a different account, or cancel.
 * Every click goes to the listener, which tells the buttons apart by view id and dismisses.
 */
public class AccountSwitchDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private LeaveMyDialogListener listener;

    public AccountSwitchDialog(Context context, int theme, LeaveMyDialogListener listener) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_account_switch);

        findViewById(R.id.account_dialog_unbind).setOnClickListener(this);
        findViewById(R.id.account_dialog_select_different_account).setOnClickListener(this);
        findViewById(R.id.bt_dialog_cancel_btn).setOnClickListener(this);
    }
}
