package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jaldazo.smartpen.t_one_zero_one.R;

/**
 * Progress dialog shown while the pen deletes its offline data. It cannot be cancelled by the
 * user; the caller dismisses it when the pen confirms the delete.
 */
public class DeleteProgessDialog extends Dialog {

    /**
     * theme is a style resource id handed straight to Dialog.
     */
    public DeleteProgessDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_delete_progess);
        // With this false, neither the back key nor a touch outside closes the dialog, so only the
        // caller's dismiss() ends it.
        setCancelable(false);
    }
}
