package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Two-line hint dialog (empty notebook list, empty notebook). The lines are set with setShowMsg,
 * which callers call after show(); its one button goes to the listener, which dismisses.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private LeaveMyDialogListener listener;

    private TextView mMsgTv1;
    private TextView mMsgTv2;
    private String mMsg1 = "";
    private String mMsg2 = "";

    public CommonDialog(Context context, int theme, LeaveMyDialogListener listener) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Sets the two lines; kept so that they are also shown when called before the first show().
     */
    public void setShowMsg(String msg1, String msg2) {
        mMsg1 = msg1;
        mMsg2 = msg2;
        if (mMsgTv1 != null && mMsgTv2 != null) {
            mMsgTv1.setText(mMsg1);
            mMsgTv2.setText(mMsg2);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_common);

        mMsgTv1 = (TextView) findViewById(R.id.common_dialog_msg_1);
        mMsgTv2 = (TextView) findViewById(R.id.common_dialog_msg_2);
        mMsgTv1.setText(mMsg1);
        mMsgTv2.setText(mMsg2);
        findViewById(R.id.dialog_business1_button_03).setOnClickListener(this);
    }
}
