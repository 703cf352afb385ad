package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Fixed-text hint shown while the business memo list is empty. Its one button goes to the
 * listener, which dismisses the dialog.
 */
public class BusinessToastDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private LeaveMyDialogListener listener;

    public BusinessToastDialog(Context context, int theme, LeaveMyDialogListener listener) {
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
        this.setContentView(R.layout.dialog_business_toast);

        findViewById(R.id.dialog_business1_button_03).setOnClickListener(this);
    }
}
