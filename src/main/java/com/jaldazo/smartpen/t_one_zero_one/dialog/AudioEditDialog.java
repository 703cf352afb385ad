package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Long-press menu of a recording in a note: rename, delete or cancel. Every click goes to the
 * listener, which tells the buttons apart by view id and dismisses the dialog itself.
 */
public class AudioEditDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private LeaveMyDialogListener listener;

    public AudioEditDialog(Context context, int theme, LeaveMyDialogListener listener) {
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
        this.setContentView(R.layout.dialog_audio_edit);

        findViewById(R.id.audio_edit_dialog_rename).setOnClickListener(this);
        findViewById(R.id.audio_edit_dialog_delete).setOnClickListener(this);
        findViewById(R.id.audio_edit_dialog_cancel_btn).setOnClickListener(this);
    }
}
