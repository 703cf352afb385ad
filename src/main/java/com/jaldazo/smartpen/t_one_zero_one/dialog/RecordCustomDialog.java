/*
 * Provides a rename dialog for a recording. It shows the recording time and an editable name,
 * drops typed text that contains characters outside an allowed set, and keeps the name within a
 * limit of 30 through Utils.getLimitSubstring. On confirm it rejects empty names and names already
 * used by another entry in record_table; otherwise it passes the trimmed name to
 * listener.onListener. setDialogDate must be called before the dialog is first shown, because
 * onCreate copies recordTime and displayName into the views and getNameBoolean compares against
 * displayName. The back key can be taken over with setKeyDownCallBack.
 */
package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.KeyDownCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordCustomDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mRecordTime;
    private TextView mSureBtn;
    private EditText mRecordFileName;
    private RecordDialogListener listener;
    private String recordTime;
    private String displayName;
    private KeyDownCallBack mKeyDownCallback;
    private TextView warningText;
    /**
     * Checks the whole inserted charSequence against pattern, which is a negated character class.
     * If any single character is outside the allowed set, the whole insertion is replaced with ""
     * and a toast is shown. Returning null keeps the input as typed.
     */
    private InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^` \uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]");
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",Pattern.UNICODE_CASE |Pattern.CASE_INSENSITIVE );
        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(charSequence);
            if (matcher.find()) {
                Toast.makeText(mContext,mContext.getString(R.string.not_supported_expression_or),Toast.LENGTH_SHORT).show();
                return "";
            }return null;
        }
    };
    public RecordCustomDialog(Context context, int theme, RecordDialogListener listener) {
        super(context, theme);
        this.listener = listener;
        this.mContext = context;
    }

	/**
     * Set the callback interface
     * @param mKeyDownCallback Callback interface instance object
     */
    public void setKeyDownCallBack(KeyDownCallBack mKeyDownCallback) {
        this.mKeyDownCallback = mKeyDownCallback;
    }
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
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
        switch (v.getId()) {
            case R.id.sure_btn_id:
                String fileName = mRecordFileName.getText().toString().trim();//The name of the note
                // Because the text is trimmed first, a name made only of spaces counts as empty
                // and shows the empty-name warning.
                if (fileName != null && !fileName.isEmpty() && fileName.length() > 0) {
                    // getNameBoolean returns false when the name is left unchanged, so confirming
                    // the original name goes through.
                    if (getNameBoolean(fileName)) {//Name already used by another record
                        warningText.setText(mContext.getString(R.string.name_repeated));
                        warningText.setVisibility(View.VISIBLE);
                        // The rejected name is cleared so that the user types a new one.
                        mRecordFileName.setText("");
                        return;
                    }
                    warningText.setVisibility(View.GONE);
                    // Nothing here dismisses the dialog, so it stays open unless the listener
                    // closes it.
                    listener.onListener(fileName);
                } else {
                    warningText.setText(mContext.getString(R.string.file_name_cannot_empty));
                    warningText.setVisibility(View.VISIBLE);
                    return;
                }
                break;
            default:
                break;
        }
    }
    /**
     * onTextChanged saves the full new text, and afterTextChanged cuts it to the limit of 30.
     * Setting the shortened text runs this watcher again; that second pass stops once
     * getLimitSubstring returns the text unchanged.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private String temp;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s.toString();
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Empty text has nothing to limit, and checking it first avoids calling
            // getLimitSubstring on it.
            if (TextUtils.isEmpty(temp)) {
                return;
            }
            String limitSubstring = Utils.getLimitSubstring(temp, 30);
            if (!TextUtils.isEmpty(limitSubstring) && !limitSubstring.equals(temp)) {
                mRecordFileName.setText(limitSubstring);
                // setText moves the cursor, so it is put back at the end of the shortened name.
                mRecordFileName.setSelection(limitSubstring.length());
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_record_rename);
        mRecordTime = (TextView) findViewById(R.id.record_file_time);
        mSureBtn = (TextView) findViewById(R.id.sure_btn_id);
        mRecordFileName = (EditText) findViewById(R.id.record_file_name_id);
        // setFilters replaces the whole filter array, so any filters declared in the layout no
        // longer apply to this field.
        mRecordFileName.setFilters(new InputFilter[]{emojiFilter});
        warningText = (TextView) findViewById(R.id.warding_info_id);
        warningText.setVisibility(View.GONE);
        mSureBtn.setOnClickListener(this);
        mRecordTime.setText(recordTime);
        mRecordFileName.setText(displayName);
        mRecordFileName.setSelection(mRecordFileName.getText().length());
        // The watcher is added after the preset name is filled in, so setting the initial text
        // does not go through the length check.
        mRecordFileName.addTextChangedListener(mTextWatcher);
    }

    public void setDialogDate(String displayName, String recordTime) {
        this.recordTime = recordTime;
        this.displayName = displayName;
    }

    /**
     * Checks whether another record already uses the given name
     */
    private boolean getNameBoolean(String editName) {
        // A name equal to the current displayName counts as free. Any other name is looked up in
        // record_table, and any row found means the name is taken. For example, with displayName
        // "A", typing "B" when a record named "B" exists returns true. displayName must already be
        // set by setDialogDate.
        if (!displayName.equals(editName)) {
            Record record = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(
                    "record_table", editName);
            if (record != null) {
                return true;
            }
        }
        return false;
    }
    
}
