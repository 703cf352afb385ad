package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.content.Context;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;

/**
 * Long-press menu of a recording in a note: rename, delete or cancel. Every click goes to the
 * listener, which tells the buttons apart by view id and dismisses the dialog itself.
 */
public class AudioEditDialog extends ClickThroughDialog {

    public AudioEditDialog(Context context, int theme, LeaveMyDialogListener listener) {
        // Rename and delete reach the listener just as cancel does; nothing here dismisses on any
        // of them.
        super(context, theme, listener, R.layout.dialog_audio_edit, R.id.audio_edit_dialog_rename,
                R.id.audio_edit_dialog_delete, R.id.audio_edit_dialog_cancel_btn);
    }
}
