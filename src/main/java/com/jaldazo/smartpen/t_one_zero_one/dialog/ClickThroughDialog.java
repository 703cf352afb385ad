package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Dialog of one layout whose buttons all go to the listener, like DeleteWarningDialog: the
 * listener tells them apart by view id and decides whether to dismiss.
 */
abstract class ClickThroughDialog extends Dialog implements View.OnClickListener {

    private final LeaveMyDialogListener listener;
    private final int layoutId;
    private final int[] clickIds;

    ClickThroughDialog(Context context, int theme, LeaveMyDialogListener listener, int layoutId, int... clickIds) {
        super(context, theme);
        this.listener = listener;
        this.layoutId = layoutId;
        this.clickIds = clickIds;
    }

    @Override
    public void onClick(View v) {
        // listener must be non-null; a null one throws NullPointerException on the first click.
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the loop, because findViewById finds nothing until the layout is set.
        this.setContentView(layoutId);
        for (int id : clickIds) {
            // Each id must exist in the layout; a missing one gives null here and onCreate throws.
            findViewById(id).setOnClickListener(this);
        }
    }
}
