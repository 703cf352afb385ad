/*
 * Lets the user change the current user's email address through an EditTextDialog that is set up
 * to show only its email fields. The constructor builds the dialog with a listener for its two
 * buttons. initViewDialog picks up the input views and hides the other layouts, and showDialog
 * displays the dialog. On OK, the name part and domain part are joined around "@" and validated. A
 * valid address is set on the shared ApplicationResources.gCurUser and written to the database.
 * The user is then reloaded by login name and the login is stored again with setCurUser.
 */
package com.jaldazo.smartpen.t_one_zero_one.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.dialog.EditTextDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

public class SetEmailClass  {

    private static final String TAG = SetEmailClass.class.getSimpleName();

    private Context mContext;

    private EditText editEnterEmail;
    private EditText editEnterEmailTail;
    private TextView mEnterEmailErrors;
    private EditTextDialog editTextDialog;

    public SetEmailClass(Context mContext) {
        this.mContext = mContext;

        editTextDialog = new EditTextDialog(mContext, R.style.DialogStyle, editTextDialogListener);
    }

    public void showDialog(){
        editTextDialog.show();
    }
    /**
     * Cancel closes the dialog without saving. OK goes to setUserText, which closes the dialog
     * only when the address is valid.
     */
    private LeaveMyDialogListener editTextDialogListener = new LeaveMyDialogListener() {
        @Override public void onClick(View v) {

            switch (v.getId()) {

                case R.id.bt_ed_dialog_off:
                    editTextDialog.dismiss();
                    break;
                case R.id.bt_ed_dialog_ok:
                    setUserText();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads views that initViewDialog assigns, so initViewDialog must have run before OK is
     * pressed.
     */
    private void setUserText() {
        String mEnterEmail = editEnterEmail.getText().toString().trim();
        String mEnterEmailTail = editEnterEmailTail.getText().toString().trim();
        // Both parts are trimmed first, so spaces typed around either part do not end up in the
        // checked address.
        String tempEmail = mEnterEmail + "@" + mEnterEmailTail;
        Log.i(TAG, "setUserText: tempEmail = " + tempEmail);
        if (Utils.checkEmail(tempEmail)) {
            if (ApplicationResources.gCurUser == null) {
                // When the global user has not been loaded yet, it is loaded from the context so
                // that setEmail has an object to act on.
                ApplicationResources.gCurUser = ApplicationResources.getCurUser(mContext);
            }
            ApplicationResources.gCurUser.setEmail(tempEmail);
            editTextDialog.dismiss();
        } else {
            // On failure the dialog stays open and shows the error, and the database update below
            // is skipped.
            mEnterEmailErrors.setVisibility(View.VISIBLE);
            mEnterEmailErrors.setText(mContext.getString(R.string.enter_characters_or_numbers));
            return;
        }
        // 更新gCurUser
        ApplicationResources.myDataBaseSQliteService.UpDataUserInfo(ApplicationResources.gCurUser);
        // Replacing the global object with the row just read back means later readers see the
        // stored values rather than the edited copy.
        ApplicationResources.gCurUser = ApplicationResources.myDataBaseSQliteService
                .getUserInfo("login_name=?", new String[] {ApplicationResources.gCurUser.getLogin()});
        Log.i(TAG, "setUserText: gCurUser = " + ApplicationResources.gCurUser.toString());
        ApplicationResources.setCurUser(mContext, ApplicationResources.gCurUser.getLogin());
    }

    /**
     * Switches the shared dialog layout into email mode by hiding the password and new-item
     * sections.
     */
    public void initViewDialog() {

        RelativeLayout enterEmailLayout = editTextDialog.findViewById(R.id.edit_enter_email_layout);
        editEnterEmail = editTextDialog.findViewById(R.id.edit_enter_email);
        editEnterEmailTail = editTextDialog.findViewById(R.id.edit_enter_email_tail);
        mEnterEmailErrors = editTextDialog.findViewById(R.id.edit_enter_text_errors);

        TextView mTitleTv = editTextDialog.findViewById(R.id.tv_dialog_title);
        RelativeLayout enterModifyPassword = editTextDialog.findViewById(R.id.edit_enter_modify_password_layout);
        RelativeLayout newlyBuilt = editTextDialog.findViewById(R.id.edit_enter_newly_built_layout);

        enterModifyPassword.setVisibility(View.GONE);
        newlyBuilt.setVisibility(View.GONE);
        enterEmailLayout.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the error line's space, so the layout does not shift when
        // an error is shown.
        mEnterEmailErrors.setVisibility(View.INVISIBLE);
        mTitleTv.setVisibility(View.VISIBLE);

        mTitleTv.setText(mContext.getString(R.string.user_email_address));
    }

}
