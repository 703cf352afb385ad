package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Confirmation dialog (delete, log out, location settings). Both button clicks go to the
 * listener, which tells them apart by view id; the message is set by the caller after show()
 * through findViewById(R.id.tv_dialog_content).
 */
public class ExitWarningDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button mBtDialogOK;//ok button
    private Button mBtDialogOff;//off button

    private LeaveMyDialogListener listener;

    public ExitWarningDialog(Context context, int theme, LeaveMyDialogListener listener) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The listener decides whether to dismiss; this dialog never closes itself on a click.
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_exit_warning);

        mBtDialogOK = (Button) findViewById(R.id.bt_dialog_ok);
        mBtDialogOff = (Button) findViewById(R.id.bt_dialog_off);
        mBtDialogOff.setOnClickListener(this);
        mBtDialogOK.setOnClickListener(this);
    }
}
