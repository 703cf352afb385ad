/*
 * Hosts the keyboard note editor. onCreate adds the activity to ApplicationResources.activityList,
 * puts TextFragment in the edit slot and an enabled EditorBottomFragment in the bottom slot, and
 * shows the tool bar and bottom area. Tool-bar taps go through onClick, which sets the shared mode
 * string ApplicationResources.gCurFuntion ("record", "input", "playrecord", "addTodo", "back") and
 * swaps the bottom fragment to match. Size, font and colour live in ApplicationResources globals;
 * this class writes them and only notifies TextSettingCallBack. A picture runs chooser, storage
 * permission, onActivityResult, PictureHelper.doPhoto and mPictureCallBack, in that order. While
 * ApplicationResources.isRecordRunning is true, the record, picture and more keys and leaving show
 * the stop warning instead.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.DeleteWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.SelectDialog;
import com.jaldazo.smartpen.t_one_zero_one.fragment.EditorBottomFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.RecordBottomFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.TextFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BottomListenerCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DialogClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.GetPictureCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.KeyboardEnterFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.PullDownMenusCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordStopCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StartRecordCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.TextSettingCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.PermissionUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.PictureHelper;

/**
 * Keyboard-note editor, the typing twin of SmartPenEnterActivity. TextFragment holds the note in
 * id_edit_fragment and registers its callbacks here; the bottom area shows EditorBottomFragment
 * (email, share, classify) or RecordBottomFragment (record, play). The fragments reach this
 * activity through KeyboardEnterFragmentCallBack.getMainActivity(). Started with the extra
 * "intent_flag" ("new_flag" or "old_flag"), which TextFragment reads.
 */
public class KeyBoardEnterActivity extends AppCompatActivity implements View.OnClickListener, KeyboardEnterFragmentCallBack {
    /**
     * Permission request codes; onRequestPermissionsResult uses them to pick the action to resume.
     * In onActivityResult every code other than TEXT_COLOR_REQUEST is handled as a picture result.
     */
    private static final int TAKE_PHONE_PERMISSIONS_REQUEST = 0x001;
    private static final int PICK_PHONE_PERMISSIONS_REQUEST = 0x002;
    private static final int RECORD_PERMISSIONS_REQUEST = 0x004;
    // ScriptEditorActivity with intentFlag "keyBoard" writes ApplicationResources.gTextColor
    // directly and returns no data; its return only says the colour may have changed.
    private static final int TEXT_COLOR_REQUEST = 0x105;

    /**
     * Requested together. onRequestPermissionsResult judges the grant by grantResults[0] only,
     * which is the entry for READ_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Checked through PermissionUtils before the record bar may open.
     */
    private static String PERMISSIONS_RECORD = Manifest.permission.RECORD_AUDIO;

    private LinearLayout editorLayout;        // tool bar
    /**
     * The container the bottom fragments are replaced into.
     */
    private FrameLayout bottomFrameLayout;
    private LinearLayout textSettingLayout;   // text size / font / colour panel
    /**
     * Its selected state doubles as the "record bar is open" flag that onClick reads for the
     * second-tap toggle.
     */
    private ImageView recordImage;
    /**
     * Selected while a picture step is running; endPictureInput clears it.
     */
    private ImageView insertPictureImage;
    /**
     * Marked by showTextSetting by comparing ApplicationResources.gTextSize against the three size
     * constants.
     */
    private TextView smallText, middleText, bigText;
    /**
     * Index i stands for font number i + 1, the value stored in ApplicationResources.gTextFont.
     */
    private TextView[] fontTexts;
    /**
     * Null whenever no drop-down exists; popupWindowHide always sets it back to null.
     */
    private PopupWindow popupWindow = null;
    /**
     * One shared dialog, built in onCreate; its text is written again on every show.
     */
    private DeleteWarningDialog stopWarningDialog;

    /**
     * Set by TextFragment once the note was typed in; it saves the note only then.
     */
    public boolean isEditor = false;

    /**
     * These three are public and only stored here; nothing in this class calls them.
     */
    public BottomListenerCallBack mBottomListenerCallBack = null;
    public RecordStopCallBack mRecordStopCallBack = null;
    public StartRecordCallBack mStartRecordCallBack = null;
    /**
     * Each of these stays null until its setter runs; every use in this class is null-checked, so
     * events before registration are dropped.
     */
    private TextSettingCallBack mTextSettingCallBack = null;
    private PullDownMenusCallBack mPullDownMenusCallBack = null;
    private DialogClickListener dialogClickListener = null;
    private GetPictureCallBack mGetPictureCallBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_board_enter_layout);
        ApplicationResources.activityList.add(this);
        // leaveMyDialogListener is a field initialiser, so it is already set here. The dialog must
        // exist before any click can reach showStopWarning.
        stopWarningDialog = new DeleteWarningDialog(this, R.style.DialogStyle, leaveMyDialogListener);
        // Must run before setLayoutVisible and any click handling, which use the views it looks
        // up.
        initView();
        setDefaultBottomFragment("enabled");
        setDefaultEditFragment();
        // The text settings panel starts hidden.
        setLayoutVisible(true, true, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the drop-down so it does not stay open over another screen; popupWindow is also
        // reset to null.
        popupWindowHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared mode goes back to neutral so the next screen does not start in this one's.
        ApplicationResources.gCurFuntion = "common";
        ApplicationResources.activityList.remove(this);
    }

    private void initView() {
        editorLayout = (LinearLayout) findViewById(R.id.keyboard_editor_layout);
        bottomFrameLayout = (FrameLayout) findViewById(R.id.id_bottom_fragment);
        textSettingLayout = (LinearLayout) findViewById(R.id.keyboard_text_setting_layout);
        recordImage = (ImageView) findViewById(R.id.keyboard_record_icon_id);
        insertPictureImage = (ImageView) findViewById(R.id.keyboard_picture_icon_id);
        smallText = (TextView) findViewById(R.id.keyboard_text_small_id);
        middleText = (TextView) findViewById(R.id.keyboard_text_middle_id);
        bigText = (TextView) findViewById(R.id.keyboard_text_big_id);
        // The order of this array fixes which font number each view stands for.
        fontTexts = new TextView[]{
                (TextView) findViewById(R.id.keyboard_font_1_id),
                (TextView) findViewById(R.id.keyboard_font_2_id),
                (TextView) findViewById(R.id.keyboard_font_3_id)};

        findViewById(R.id.keyboard_back_layout).setOnClickListener(this);
        findViewById(R.id.keyboard_text_setting_id).setOnClickListener(this);
        findViewById(R.id.keyboard_three_point_id).setOnClickListener(this);
        findViewById(R.id.keyboard_text_color_id).setOnClickListener(this);
        recordImage.setOnClickListener(this);
        insertPictureImage.setOnClickListener(this);
        smallText.setOnClickListener(this);
        middleText.setOnClickListener(this);
        bigText.setOnClickListener(this);
        for (TextView fontText : fontTexts) {
            fontText.setOnClickListener(this);
        }
    }

    /**
     * keyValue is "enabled" or "disabled" (greyed function bar). Replacing drops a record
     * fragment, which ends a running recording through its onPause.
     */
    public void setDefaultBottomFragment(String keyValue) {
        EditorBottomFragment fragment = new EditorBottomFragment();
        Bundle bundle = new Bundle();
        // The fragment reads its enabled or greyed state from the "keyValue" argument.
        bundle.putString("keyValue", keyValue);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, fragment).commit();
    }

    private void setDefaultEditFragment() {
        TextFragment fragment = new TextFragment();
        // Called only from onCreate; TextFragment gets no arguments here.
        getFragmentManager().beginTransaction().replace(R.id.id_edit_fragment, fragment).commit();
    }

    /**
     * The flags show, in order, the tool bar, the bottom fragment area and the text settings
     * panel; each is VISIBLE or GONE.
     */
    public void setLayoutVisible(boolean layout1Show, boolean layout2Show, boolean layout3Show) {
        editorLayout.setVisibility(layout1Show ? View.VISIBLE : View.GONE);
        bottomFrameLayout.setVisibility(layout2Show ? View.VISIBLE : View.GONE);
        textSettingLayout.setVisibility(layout3Show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A tap on the more key while its drop-down shows only closes it, so the key works as a
        // toggle.
        if (v.getId() == R.id.keyboard_three_point_id && popupWindow != null && popupWindow.isShowing()) {
            popupWindowHide();
            return;
        }
        // Any other tap first closes an open drop-down, then acts.
        popupWindowHide();
        switch (v.getId()) {
            case R.id.keyboard_back_layout:
                leave();
                break;
            case R.id.keyboard_text_setting_id:
                // The settings key toggles the panel; the current size and font are marked only
                // when it opens.
                boolean show = textSettingLayout.getVisibility() != View.VISIBLE;
                setLayoutVisible(true, true, show);
                if (show) {
                    showTextSetting();
                }
                break;
            case R.id.keyboard_text_small_id:
                // Size values come from ApplicationResources constants and are compared by value
                // in showTextSetting.
                setTextSize(ApplicationResources.smallTextSize);
                break;
            case R.id.keyboard_text_middle_id:
                setTextSize(ApplicationResources.middleTextSize);
                break;
            case R.id.keyboard_text_big_id:
                setTextSize(ApplicationResources.bigTextSize);
                break;
            case R.id.keyboard_font_1_id:
                // Font numbers 1 to 3 match the order of fontTexts.
                setTextFont(1);
                break;
            case R.id.keyboard_font_2_id:
                setTextFont(2);
                break;
            case R.id.keyboard_font_3_id:
                setTextFont(3);
                break;
            case R.id.keyboard_text_color_id:
                Intent intent = new Intent(this, ScriptEditorActivity.class);
                intent.putExtra("intentFlag", "keyBoard");
                startActivityForResult(intent, TEXT_COLOR_REQUEST);
                break;
            case R.id.keyboard_record_icon_id:
                // A running recording blocks switching to the record bar until it is stopped
                // through the warning.
                if (ApplicationResources.isRecordRunning) {
                    showStopWarning();
                    return;
                }
                // A second tap leaves the record bar.
                if (recordImage.isSelected()) {
                    // The mode goes to "back" before the enabled bar replaces
                    // RecordBottomFragment.
                    ApplicationResources.gCurFuntion = "back";
                    setRecordImageShow(false);
                    setDefaultBottomFragment("enabled");
                    return;
                }
                // Without RECORD_AUDIO only the request is made; the bar opens from
                // onRequestPermissionsResult once it is granted.
                if (!PermissionUtils.checkPermission(this, PERMISSIONS_RECORD)) {
                    PermissionUtils.requestPermission(this, PERMISSIONS_RECORD, RECORD_PERMISSIONS_REQUEST);
                    return;
                }
                initRecordFuntionUI();
                break;
            case R.id.keyboard_picture_icon_id:
                if (ApplicationResources.isRecordRunning) {
                    showStopWarning();
                    return;
                }
                // "input" is the mode in which TextFragment takes the picture in.
                ApplicationResources.gCurFuntion = "input";
                // Picture mode shuts out the record bar: its icon is cleared and the function bar
                // greyed until endPictureInput runs.
                setRecordImageShow(false);
                setInsertPictureImageShow(true);
                setDefaultBottomFragment("disabled");
                // The same outcome listener is registered with PictureHelper and with the chooser.
                PictureHelper.setDialogClickListener(pictureDialogListener);
                ActionSheetDialog(this);
                break;
            case R.id.keyboard_three_point_id:
                if (ApplicationResources.isRecordRunning) {
                    showStopWarning();
                    return;
                }
                // The drop-down is anchored below the tapped more key.
                popupWindowShow(v);
                break;
            default:
                break;
        }
    }

    /**
     * The size is stored globally first, so both the panel marks and TextFragment, told through
     * the callback, read the new value.
     */
    private void setTextSize(int textSize) {
        ApplicationResources.gTextSize = textSize;
        showTextSetting();
        if (mTextSettingCallBack != null) {
            mTextSettingCallBack.onTextSizeChange();
        }
    }

    /**
     * Same order as setTextSize: store the font number, mark the panel, then notify TextFragment.
     */
    private void setTextFont(int textFont) {
        ApplicationResources.gTextFont = textFont;
        showTextSetting();
        if (mTextSettingCallBack != null) {
            mTextSettingCallBack.onTextFontChange();
        }
    }

    /**
     * Marks the current size and font in the panel.
     */
    private void showTextSetting() {
        // Example: gTextSize equal to middleTextSize marks only middleText and greys the other
        // two; a size matching none of the constants marks none.
        int size = ApplicationResources.gTextSize;
        markChoice(smallText, size == ApplicationResources.smallTextSize);
        markChoice(middleText, size == ApplicationResources.middleTextSize);
        markChoice(bigText, size == ApplicationResources.bigTextSize);
        for (int i = 0; i < fontTexts.length; i++) {
            // Example: gTextFont 2 marks fontTexts[1] only.
            markChoice(fontTexts[i], ApplicationResources.gTextFont == i + 1);
        }
    }

    private void markChoice(TextView view, boolean chosen) {
        // Selected state and text colour are set together so they never disagree.
        view.setSelected(chosen);
        view.setTextColor(getResources().getColor(chosen ? R.color.colorTextCommon : R.color.tv_gray));
    }

    /**
     * Each back step undoes one thing: with the panel open and a recording running, the first back
     * closes the panel and the second shows the stop warning; only a third, after stopping,
     * finishes.
     */
    private void leave() {
        if (textSettingLayout.getVisibility() == View.VISIBLE) {
            setLayoutVisible(true, true, false);
            return;
        }
        // A running recording is stopped (and offered for saving) before the editor closes.
        if (ApplicationResources.isRecordRunning) {
            showStopWarning();
            return;
        }
        ApplicationResources.activityList.remove(this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through leave, so the default finish never runs
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showStopWarning() {
        stopWarningDialog.show();
        TextView contentTv = (TextView) stopWarningDialog.findViewById(R.id.delete_dialog_content);
        // The shared dialog gets its stop-recording text on each show.
        contentTv.setText(getResources().getString(R.string.stop_record));
    }

    /**
     * Confirming the stop-record warning puts the editor bar back, which stops the recording.
     */
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Cancelling only closes the dialog; the recording keeps running.
                case R.id.delete_dialog_off:
                    stopWarningDialog.dismiss();
                    break;
                case R.id.delete_dialog_ok:
                    stopWarningDialog.dismiss();
                    // The panel is hidden and the record icon cleared before the bottom fragment
                    // is replaced; the mode is set to "back" last.
                    setLayoutVisible(true, true, false);
                    setRecordImageShow(false);
                    setDefaultBottomFragment("enabled");
                    ApplicationResources.gCurFuntion = "back";
                    break;
                default:
                    break;
            }
        }
    };

    private void initRecordFuntionUI() {
        // Reached from onClick or after RECORD_AUDIO is granted; the mode is set before the
        // fragment transaction is committed.
        ApplicationResources.gCurFuntion = "record";
        setInsertPictureImageShow(false);
        setRecordImageShow(true);
        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, new RecordBottomFragment()).commit();
    }

    /**
     * Plays a stored recording of the note in the bottom area.
     */
    public void InitPlayRecordView(String playFileName) {
        // Unlike the record path, both icons are cleared and the fragment gets the file name as
        // its "playFileName" argument.
        ApplicationResources.gCurFuntion = "playrecord";
        setRecordImageShow(false);
        setInsertPictureImageShow(false);
        RecordBottomFragment fragment = new RecordBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playFileName", playFileName);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, fragment).commit();
    }

    private void popupWindowHide() {
        // Works whether or not a drop-down exists; onClick treats the null left behind as "no
        // drop-down".
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Drop-down of the "more" key: handwriting recognition, add to the to-do list, add remark.
     */
    private void popupWindowShow(View anchor) {
        View btnView = getLayoutInflater().inflate(R.layout.pop_dialog, null, false);
        // Built afresh on each show and not focusable, so key events such as back still reach the
        // activity.
        popupWindow = new PopupWindow(btnView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        btnView.findViewById(R.id.handwrit_recognition_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item closes the drop-down before acting.
                popupWindowHide();
                if (mPullDownMenusCallBack != null) {
                    // gLanguageType 2 sends "English"; any other value sends "chinese".
                    mPullDownMenusCallBack.OnHandwriteRecognizeCallBack(ApplicationResources.gLanguageType == 2 ? "English" : "chinese");
                }
            }
        });
        btnView.findViewById(R.id.add_todo_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowHide();
                // In this mode TextFragment marks the picked ranges.
                ApplicationResources.gCurFuntion = "addTodo";
                if (mPullDownMenusCallBack != null) {
                    mPullDownMenusCallBack.OnAddToDoCallBack();
                }
            }
        });
        btnView.findViewById(R.id.add_pizhu_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowHide();
                if (mPullDownMenusCallBack != null) {
                    mPullDownMenusCallBack.OnAddNotationCallBack();
                }
            }
        });
        // Shown directly below the anchor with no offset.
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    private void setRecordImageShow(boolean flag) {
        // The selected state is what onClick reads; the image only shows it.
        recordImage.setSelected(flag);
        recordImage.setImageResource(flag ? R.mipmap.luyin_anxiatai : R.mipmap.luyin);
    }

    private void setInsertPictureImageShow(boolean flag) {
        // Same pairing of selected state and image as the record icon.
        insertPictureImage.setSelected(flag);
        insertPictureImage.setImageResource(flag ? R.mipmap.charutupian_anxiatai : R.mipmap.charutupian);
    }

    /**
     * Camera / gallery chooser for a picture.
     */
    public void ActionSheetDialog(final Activity context) {
        SelectDialog selectDialog = new SelectDialog(context).builder()
                .setCancelable(true)
                .setTitle(getResources().getString(R.string.please_change))
                .setCanceledOnTouchOutside(true)
                .addSelectItem(getResources().getString(R.string.camera), SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Both items go through takePhone; the request code decides camera
                                // or gallery once storage access is granted.
                                takePhone(TAKE_PHONE_PERMISSIONS_REQUEST);
                            }
                        }).addSelectItem(getResources().getString(R.string.map_depot), SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takePhone(PICK_PHONE_PERMISSIONS_REQUEST);
                            }
                        });
        // The picture outcome listener is attached to the chooser as well.
        selectDialog.setClickListener(pictureDialogListener);
        selectDialog.show();
    }

    /**
     * Storage permission comes first; the request uses the same code, so the result resumes the
     * same action.
     */
    private void takePhone(int code) {
        // Both storage permissions must be granted. Example: PICK with read granted but write
        // denied makes a request under PICK, and a grant then opens the gallery.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, code);
        } else if (code == PICK_PHONE_PERMISSIONS_REQUEST) {
            PictureHelper.pickPhoto(this);
        } else {
            PictureHelper.takePhoto(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PICK_PHONE_PERMISSIONS_REQUEST) {
            if (granted) {
                PictureHelper.pickPhoto(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.storage_not_empower_map_depot), Toast.LENGTH_SHORT).show();
                // A denial counts as a cancel: TextFragment is told and the picture step ends,
                // bringing back the enabled bar.
                pictureDialogListener.OnCancelCallBack(true);
            }
        } else if (requestCode == TAKE_PHONE_PERMISSIONS_REQUEST) {
            if (granted) {
                PictureHelper.takePhoto(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.storage_not_empower_camera), Toast.LENGTH_SHORT).show();
                pictureDialogListener.OnCancelCallBack(true);
            }
        } else if (requestCode == RECORD_PERMISSIONS_REQUEST) {
            if (granted) {
                initRecordFuntionUI();
            } else {
                // A record denial only shows a toast; the record bar stays closed.
                Toast.makeText(this, getResources().getString(R.string.not_empower), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, cancel included, makes TextFragment refresh the colour.
        if (requestCode == TEXT_COLOR_REQUEST) {
            if (mTextSettingCallBack != null) {
                mTextSettingCallBack.onTextColorChange();
            }
        } else if (resultCode == RESULT_OK) {
            // The callback is set before doPhoto so the resulting bitmap reaches mPictureCallBack.
            PictureHelper.setGetPictureCallBack(mPictureCallBack);
            PictureHelper.doPhoto(this, requestCode, data);
        } else {
            // A cancelled or failed camera or gallery return counts as a cancel and ends the
            // picture step.
            pictureDialogListener.OnCancelCallBack(true);
        }
    }

    /**
     * Hands the picture to TextFragment while the mode is still "input", then ends the picture
     * step.
     */
    private GetPictureCallBack mPictureCallBack = new GetPictureCallBack() {
        @Override
        public void onPicturePathCallBack(Bitmap bitmap) {
            // A null bitmap is not passed on, but the step still ends below.
            if (bitmap != null && mGetPictureCallBack != null) {
                mGetPictureCallBack.onPicturePathCallBack(bitmap);
            }
            // Reports "done" before endPictureInput resets the mode.
            pictureDialogListener.OnCancelCallBack(false);
            endPictureInput();
        }
    };

    /**
     * Passes the picture step's outcome on to TextFragment (true: cancelled, the keyboard stays
     * hidden; false: done, the editor takes focus again). A cancel also ends the step.
     */
    private DialogClickListener pictureDialogListener = new DialogClickListener() {
        @Override
        public void OnCancelCallBack(boolean isCancel) {
            if (dialogClickListener != null) {
                dialogClickListener.OnCancelCallBack(isCancel);
            }
            // Only a cancel ends the step here; on success mPictureCallBack ends it itself.
            if (isCancel) {
                endPictureInput();
            }
        }
    };

    private void endPictureInput() {
        // Acts only in "input" mode, so a second call, or one after the mode moved on (for example
        // to "record"), leaves the bar alone.
        if (ApplicationResources.gCurFuntion.equals("input")) {
            ApplicationResources.gCurFuntion = "back";
            setInsertPictureImageShow(false);
            setDefaultBottomFragment("enabled");
        }
    }

    @Override
    public KeyBoardEnterActivity getMainActivity() {
        // The fragments reach this activity through this method.
        return KeyBoardEnterActivity.this;
    }

    /**
     * Each setter replaces the previous listener; passing null unregisters it.
     */
    public void setDialogClickListener(DialogClickListener dialog) {
        dialogClickListener = dialog;
    }

    public void setGetPictureCallBack(GetPictureCallBack mCallBack) {
        this.mGetPictureCallBack = mCallBack;
    }

    public void setTextSizeCallBack(TextSettingCallBack mCallBack) {
        this.mTextSettingCallBack = mCallBack;
    }

    public void setPullDownMenusCallBack(PullDownMenusCallBack mCallBack) {
        this.mPullDownMenusCallBack = mCallBack;
    }

    public void setBottomListenerCallBack(BottomListenerCallBack mCallBack) {
        this.mBottomListenerCallBack = mCallBack;
    }

    public void setRecordStopCallBack(RecordStopCallBack mRecordStopCallBack) {
        this.mRecordStopCallBack = mRecordStopCallBack;
    }

    public void setStartRecordCallBack(StartRecordCallBack mStartRecordCallBack) {
        this.mStartRecordCallBack = mStartRecordCallBack;
    }
}
