/*
 * Builds a two-button delete confirmation dialog that passes both button clicks unchanged to the
 * LeaveMyDialogListener given at construction. The caller tells the buttons apart by view id
 * (delete_dialog_ok or delete_dialog_off) and decides whether to dismiss. The back key can be
 * taken over with setKeyDownCallBack. When no callback is set, the default Dialog key handling
 * applies.
 */
package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.KeyDownCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

public class DeleteWarningDialog  extends Dialog implements View.OnClickListener {

    private Context context;
    private Button mBtDialogOK ;//ok button
    private Button mBtDialogOff ; //off button 

    private LeaveMyDialogListener listener;

    private KeyDownCallBack mKeyDownCallback;

    public DeleteWarningDialog(Context context, int theme, LeaveMyDialogListener listener) {

        super(context, theme);

        this.listener = listener;
        this.context = context;
    }

	/**
     * Set the callback interface
     * @param mKeyDownCallback
     */
    public void setKeyDownCallBack(KeyDownCallBack mKeyDownCallback) {
        this.mKeyDownCallback = mKeyDownCallback;
    }
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // With no callback set, the back key falls through to Dialog's own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyDownCallback != null) {
            // Return gesture disabled
            Log.i("RecordCustomDialog", "========== RecordCustomDialog onKeyDown ===================== ");
            mKeyDownCallback.onKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {

        // The dialog never dismisses itself, so closing it after either button is up to the
        // listener.
        listener.onClick(v);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.delete_warning_dialog);

        mBtDialogOK = (Button)findViewById(R.id.delete_dialog_ok);
        mBtDialogOff= (Button)findViewById(R.id.delete_dialog_off);
        TextView view = (TextView) findViewById(R.id.delete_dialog_content);
        // Both buttons are routed through this class's onClick, which forwards them to the single
        // listener.
        mBtDialogOff.setOnClickListener(this);
        mBtDialogOK.setOnClickListener(this);


    }
}
