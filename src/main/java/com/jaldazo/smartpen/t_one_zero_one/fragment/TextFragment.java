/*
 * Runs a rich-text note editor on a lined edit view and manages the voice recordings attached to
 * that note. A TextWatcher keeps textFontList in step with the text, one style entry per
 * character, and rebuilds every colour, size, typeface and picture span after each change. On
 * pause the list is written out as markup to a .txt file and the note's database rows are updated.
 * On resume an existing note is read back from that file. Recordings get a record_table row when
 * they start, are saved, renamed or deleted through dialogs, and are listed in a popup. A pen dot
 * from the Bluetooth service either stops a running recording or closes the activity so that the
 * pen page can be edited. The host activity must implement KeyboardEnterFragmentCallBack, and
 * onResume registers this fragment's callbacks with it.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.ClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.RecordListAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.bean.SelectData;
import com.jaldazo.smartpen.t_one_zero_one.bean.TextFont;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.AudioEditDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.DeleteWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.RecordCustomDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BottomListenerCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ChangeCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DialogClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.GetPictureCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.KeyDownCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.KeyboardEnterFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.PullDownMenusCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordStopCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StartRecordCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.TextSettingCallBack;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.CustomTypefaceSpan;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.utils.XmlParser;
import com.jaldazo.smartpen.t_one_zero_one.view.CenterAlignImageSpan;
import com.jaldazo.smartpen.t_one_zero_one.view.LinedEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also takes pen dots through BluetoothListener. It is registered with the service in onResume
 * whenever a service exists.
 */
public class TextFragment extends Fragment implements View.OnClickListener,BluetoothListener {
    private static final String TAG = TextFragment.class.getSimpleName();
    /**
     * These statics are shared by every instance. The first global layout stores the layout size
     * only while both are zero, and onDestroy sets them back to zero so the next instance measures
     * again.
     */
    private static int rWidth = 0, rHeight = 0;
    /**
     * Width and height of the edit view, taken once on its first layout and also passed to the
     * view as its popup width.
     */
    public static int eWidth = 0, eHeight = 0;
    /**
     * Read from the activity intent as "intent_flag". "new_flag" means a note not yet stored and
     * "old_flag" an existing one; onPause and onDestroy switch it to "old_flag". Methods call
     * equals on it, so the intent must carry the extra.
     */
    private String gCurIntentFlag;
    private RelativeLayout gLayout;
    private LinedEditView textEdit;
    /**
     * Screen position of the edit view, filled on its first layout; only the Y value is passed on
     * to the view.
     */
    private int gImageViewStartPointX = 0, gImageViewStartPointY = 0;
    //文字列表字体
    private List<TextFont> textFontList = new ArrayList<TextFont>();
    /**
     * Null whenever no popup has been built since the last popupWindowHide; popupWindowShow builds
     * a new one each time it opens the list.
     */
    private PopupWindow popupWindow = null;
    /**
     * The ask-to-save dialog shown when a recording stops. It is built only when null and set back
     * to null after it is dismissed, so a later recording gets a dialog with its own name and
     * time.
     */
    private RecordCustomDialog recordCustomDialog = null;
    /**
     * Display name chosen for the recording being saved; written as record_show_name and used to
     * read the row back.
     */
    private String gCurSaveFileName = "";
    /**
     * Name of the per-note record table, set by addClassData from the class type id and classify
     * id. It is null until then and again after onDestroy.
     */
    private String gCurPageRecordTableName = null;
    /**
     * The record_table row made when recording starts. Saving renames and updates it, and
     * discarding or a failed stop deletes it.
     */
    private Record gCurCommonRecord = null;
    private Record gCurPlayRecord = null;
    /**
     * Recordings shown in the popup list. Methods that change recordings reload it from the
     * database rather than edit it in place.
     */
    private List<Record> mRecordList = new ArrayList<Record>();
    private KeyboardEnterFragmentCallBack mFragmentCallBack;
    /**
     * Recording length parsed from the stop callback's "HH:mm:ss" string; stored as the dtime
     * column on save.
     */
    private long dTime;
    private ImageView recordImage;
    private View popView;
    private RecordListAdapter mAdapter;
    private AudioEditDialog mAudioEditDialog;
    /**
     * Record picked by long press; rename and delete in the dialogs below act on it, so it must be
     * set before they run.
     */
    private Record mLongSelectedRecord;
    private RecordCustomDialog recordRenameCustomDialog;
    private DeleteWarningDialog textDeleteWarningDialog;
    /**
     * Text ranges already turned into to-do items; in "addTodo" mode the watcher paints each with
     * a background colour. Cleared when the to-do flow finishes.
     */
    private List<SelectData> mTextStr = new ArrayList<SelectData>();
    private InputMethodManager imm = null;
    /**
     * Rename result from the rename dialog. The new display name is written to record_table and to
     * the current note's record table, both matched on the saved file name, and then the list is
     * reloaded from the note's table so the adapter shows the new name.
     */
    private RecordDialogListener recordDialogListener = new RecordDialogListener() {
        @Override
        public void onListener(String fileName) {
            //重命名方法
            if (recordRenameCustomDialog != null && recordRenameCustomDialog.isShowing()) {
                recordRenameCustomDialog.dismiss();
                recordRenameCustomDialog = null;
            }
            mLongSelectedRecord.setShowName(fileName);
            ContentValues cv = new ContentValues();
            cv.put("record_show_name", fileName);
            ApplicationResources.myDataBaseSQliteService.UpDataRecordInfo("record_table", cv, "record_file_name=?", new String[]{mLongSelectedRecord.getSaveName()});
            ApplicationResources.myDataBaseSQliteService.UpDataRecordInfo(ApplicationResources.getInstance().getCurClassify().getRecordTableName(), cv, "record_file_name=?", new String[]{mLongSelectedRecord.getSaveName()});

            mRecordList = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(ApplicationResources.getInstance().getCurClassify().getRecordTableName());
            mAdapter.updateData(mRecordList);
        }
    };
    /**
     * Buttons of the edit dialog opened by long press on a recording: cancel, delete (after
     * confirmation) or rename.
     */
    private LeaveMyDialogListener mMyDialogListener = new LeaveMyDialogListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.audio_edit_dialog_cancel_btn:
                    mAudioEditDialog.dismiss();
                    break;
                // Delete does not act at once; it marks the shared warning dialog as DELETE so its
                // OK button removes the record, and sets that dialog's text to the delete-record
                // message.
                case R.id.audio_edit_dialog_delete:
                    //弹出删除提示框，并且确定后才进行文件删除
                    mDialogType = DialogType.DELETE;
                    textDeleteWarningDialog.show();
                    mAudioEditDialog.dismiss();
                    TextView contentTv = (TextView) textDeleteWarningDialog.findViewById(R.id.delete_dialog_content);
                    contentTv.setText(getResources().getString(R.string.delete_record));
                    break;
                case R.id.audio_edit_dialog_rename:
                    recordRenameCustomDialog = new RecordCustomDialog(getActivity(), R.style.Dialog, recordDialogListener);
                    recordRenameCustomDialog.setDialogDate(mLongSelectedRecord.getShowName(), Utils.LongToTime(mLongSelectedRecord.getRecordTime(), "HH:mm:ss"));
                    Log.i(TAG, "onLong: Name = " + mLongSelectedRecord.getShowName() + "\n Time = " + Utils.LongToTime(mLongSelectedRecord.getRecordTime(), "HH:mm:ss"));
                    recordRenameCustomDialog.show();
                    mAudioEditDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Decides what the shared warning dialog's OK button does: DELETE removes the long-pressed
     * record, STOP returns the main activity to its recording layout, and COMMON only closes the
     * dialog.
     */
    private enum DialogType {
        DELETE,
        STOP,
        COMMON
    }
    private DialogType mDialogType = DialogType.COMMON;

    /**
     * Buttons of the shared warning dialog. Both buttons end by setting the type back to COMMON,
     * so a later OK does nothing until a type is set again.
     */
    private LeaveMyDialogListener oidLeaveMyDialogListener = new LeaveMyDialogListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.delete_dialog_off:
                    textDeleteWarningDialog.dismiss();
                    mDialogType = DialogType.COMMON;
                    break;
                case R.id.delete_dialog_ok:
                    if (mDialogType == DialogType.DELETE) {
                        // The row goes from record_table by id and the .amr file by its saved
                        // name; showRecordImages then reloads the list from the note's table,
                        // updates the count icon and hides the icon and popup when no recordings
                        // remain.
                        ApplicationResources.myDataBaseSQliteService.DeleteRecord("record_table", "id=?", new String[]{String.valueOf(mLongSelectedRecord.getId())});
                        File file = new File(Constants.getRecordFilePath(), mLongSelectedRecord.getSaveName() + ".amr");
                        FileHelper.delete(file);
                        mRecordList.remove(mLongSelectedRecord);
                        mRecordList = showRecordImages(ApplicationResources.getInstance().getCurClassify().getRecordTableName());
                        mAdapter.updateData(mRecordList);
                    } else if (mDialogType == DialogType.STOP) {
                        //返回主页面的录音界面
                        mFragmentCallBack.getMainActivity().setLayoutVisible(true, true, false);
                        mFragmentCallBack.getMainActivity().setDefaultBottomFragment("enabled");
                        ApplicationResources.gCurFuntion = "back";
                    }
                    textDeleteWarningDialog.dismiss();
                    mDialogType = DialogType.COMMON;
                    break;
            }
        }

    };
    /**
     * Rejects a whole inserted chunk if any character in it falls outside the allowed set of
     * letters, digits, CJK characters, the picture placeholder, the line break and listed punctuation.
     */
    InputFilter emojiFilter = new InputFilter() {

        // The character class is negated, so find() succeeds at the first character outside the
        // listed set. The whole source sequence is matched, not only start to end, so one such
        // character in a pasted chunk drops the chunk, allowed characters included.
        Pattern pattern = Pattern
                .compile("[^a-zA-Z0-9\\u4E00-\\u9FA5\\uFFFC_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^` \n\uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]");
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);// 正则表达式-->表情

        // Returning "" replaces the inserted text with nothing; returning null keeps it unchanged,
        // as InputFilter defines.
        @Override
        public CharSequence filter(CharSequence charSequence, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // 模式匹配
            Matcher matcher = pattern.matcher(charSequence);
            if (matcher.find()) {// 判断是否有不支持的字符
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(getActivity(), getString(R.string.not_supported_expression_or), 0).show();
                return "";
            }
            return null;
        }
    };

    private CharSequence inputAfterText;
    /**
     * Book and page of the last pen dot; onPause passes them on when a pen write made the activity
     * finish.
     */
    private int pageNO;
    private int bookID;
    /**
     * Keeps textFontList holding exactly one entry per character of the text, where entry i has
     * start i and end i + 1. Each change is applied to the list first and then the whole styled
     * text is set again.
     */
    private TextWatcher mTextWatchar = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            inputAfterText = s;
        }


        // Holds the text last set by onTextChanged, so afterTextChanged can apply the length limit
        // to it.
        private String temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // s:变化后的所有的字符
            // start:字符开始位置
            // before:被替换的字符串长度 如果是新增的话，则为0
            // count:新字符的长度 如果是删除的话，则为0
            Log.e(TAG, "=====onTextChanged===");
            Log.i(TAG, "s ==" + s + ", start = " + start + ", before = " + before + ", count = " + count);

            boolean isDelete = false;
            String inputStr = s.toString().trim();
            Log.i(TAG, "inputStr = " + inputStr);
            // Marks the note as edited; NewCreateObject saves nothing unless this flag is set.
            mFragmentCallBack.getMainActivity().isEditor = true;
            // The watcher is detached while it calls setText and setSelection below, or those
            // calls would run it again; it is attached again at the end.
            textEdit.removeTextChangedListener(this);
            // When before is 0, this is a pure insert of count characters at start. Each character
            // gets the current global size, font and colour. A newline is stored as "<br>" and a
            // space as "&nbsp;", so the list can be written out as HTML.
            if (before == 0) {
                // Every character inserted into an empty list gets a new entry styled from the
                // current global size, font and colour.
                if (textFontList == null) {
                    textFontList = new ArrayList<TextFont>();
                }
                if (textFontList.size() == 0) {
                    for (int i = 0; i < count; i++) {
                        TextFont gCurTextFont = new TextFont();
                        gCurTextFont.setTextSize(ApplicationResources.gTextSize);
                        gCurTextFont.setTextFont(ApplicationResources.gTextFont);
                        gCurTextFont.setTextColor(getResources().getColor(ApplicationResources.gTextColor));
                        gCurTextFont.setCharType("text");
                        String t = s.subSequence(start + i, start + (i + 1)).toString();
                        if (t.equals("\n") || t.equals("\t\n")) {
                            gCurTextFont.setCharData("<br>");
                        } else if (t.equals(" ")) {
                            gCurTextFont.setCharData("&nbsp;");
                        } else {
                            gCurTextFont.setCharData(t);
                        }
                        gCurTextFont.setStart(start + i);
                        gCurTextFont.setEnd(start + (i + 1));
                        // Inserting at start + i moves later entries one place right. The loop
                        // below renumbers from start on, so start and end match the index again.
                        // Example: list "abc" and "x" typed at 1 gives a, x, b, c with x at 1..2,
                        // b at 2..3 and c at 3..4.
                        textFontList.add(start + i, gCurTextFont);

                        if (textFontList.size() > start) {
                            for (int k = start; k < textFontList.size(); k++) {
                                textFontList.get(k).setStart(k);
                                textFontList.get(k).setEnd(k + 1);
                            }
                        }
                        Log.i(TAG, "gCurTextFont ==" + gCurTextFont.toString());
                    }
                } else if (start != 0) {
                    //直接输入，点击输入框输入
                    for (int i = 0; i < count; i++) {
                        TextFont gCurTextFont = new TextFont();
                        gCurTextFont.setTextSize(ApplicationResources.gTextSize);
                        gCurTextFont.setTextFont(ApplicationResources.gTextFont);
                        gCurTextFont.setTextColor(getResources().getColor(ApplicationResources.gTextColor));
                        gCurTextFont.setCharType("text");
                        Log.i(TAG, "============== inputStr==" + inputStr);
                        String t = s.subSequence(start + i, start + (i + 1)).toString();
                        if (t.equals("\n") || t.equals("\t\n")) {
                            gCurTextFont.setCharData("<br>");
                        } else if (t.equals(" ")) {
                            gCurTextFont.setCharData("&nbsp;");
                        } else {
                            gCurTextFont.setCharData(t);
                        }
                        gCurTextFont.setStart(start + i);
                        gCurTextFont.setEnd(start + (i + 1));
                        textFontList.add(start + i, gCurTextFont);

                        if (textFontList.size() > start) {
                            for (int k = start; k < textFontList.size(); k++) {
                                textFontList.get(k).setStart(k);
                                textFontList.get(k).setEnd(k + 1);
                            }
                        }
                        Log.i(TAG, "gCurTextFont ==" + gCurTextFont.toString());
                    }
                } else {
                    // Input at position 0 with a non-empty list adds entries only when the list
                    // length differs from the text length. When a setText brings text whose
                    // entries are already in the list, such as the parsed file in onResume, the
                    // list sizes match and the parsed styles are kept.
                    if (textFontList.size() != s.length()) {
                        Log.i(TAG, "textFontList.size() = " + textFontList.size() + ", count = " + count);
                        for (int i = 0; i < count; i++) {
                            TextFont gCurTextFont = new TextFont();
                            gCurTextFont.setTextSize(ApplicationResources.gTextSize);
                            gCurTextFont.setTextFont(ApplicationResources.gTextFont);
                            gCurTextFont.setTextColor(getResources().getColor(ApplicationResources.gTextColor));
                            gCurTextFont.setCharType("text");
                            String t = s.subSequence(start + i, start + (i + 1)).toString();
                            if (t.equals("\n") || t.equals("\t\n")) {
                                gCurTextFont.setCharData("<br>");
                            } else if (t.equals(" ")) {
                                gCurTextFont.setCharData("&nbsp;");
                            } else {
                                gCurTextFont.setCharData(t);
                            }
                            gCurTextFont.setStart(start + i);
                            gCurTextFont.setEnd(start + (i + 1));
                            textFontList.add(start + i, gCurTextFont);

                            if (textFontList.size() > start) {
                                for (int k = start; k < textFontList.size(); k++) {
                                    textFontList.get(k).setStart(k);
                                    textFontList.get(k).setEnd(k + 1);
                                }
                            }
                            Log.i(TAG, "gCurTextFont ==" + gCurTextFont.toString());
                        }
                    }

                }
            } else {
                // A single character deleted: its entry is removed and the rest are renumbered.
                // Nothing is removed when the list has no entry at start.
                if (before == 1 && count == 0) {
                    //判断逻辑，总共有多少个，选中的是哪一个，可以找到
                    if (textFontList.size() != 0) {
                        if (start >= 0 && textFontList.size() > start) {
                            textFontList.remove(textFontList.get(start));
                            for (int i = start; i < textFontList.size(); i++) {
                                textFontList.get(i).setStart(i);
                                textFontList.get(i).setEnd(i + 1);
                            }
                        }
                    }
                    // The text just before the cursor is checked for a line break. When one is
                    // found, isDelete puts the cursor back where the deleted character was.
                    if (start > 0) {
                        String tt = s.toString().substring(start - before, start);
                        Log.i(TAG, "tt = " + tt);
                        if (tt.equals("\n") || tt.equals("\t\n") || tt.equals("\r\n")) {
                            isDelete = true;
                        }
                    }
                } else {
                    // A replacement: a picked part typed over, several characters deleted at once,
                    // or a keyboard composition. The entries of the before replaced characters are
                    // removed, and the count new characters get entries the way an insert makes
                    // them. A setText of the whole text whose entries are already in the list (the
                    // list is as long as the new text) is left alone.
                    if (!(start == 0 && count == s.length() && textFontList.size() == count)) {
                        // The replaced entries are removed and new ones are inserted. Example:
                        // "hello" with "ell" selected and "a" typed gives start 1, before 3, count
                        // 1. Entries 1..3 are cleared, leaving h and o, and "a" is put at 1,
                        // giving h, a, o renumbered 0..2.
                        textFontList.subList(start, start + before).clear();
                        for (int i = 0; i < count; i++) {
                            TextFont gCurTextFont = new TextFont();
                            gCurTextFont.setTextSize(ApplicationResources.gTextSize);
                            gCurTextFont.setTextFont(ApplicationResources.gTextFont);
                            gCurTextFont.setTextColor(getResources().getColor(ApplicationResources.gTextColor));
                            gCurTextFont.setCharType("text");
                            String t = s.subSequence(start + i, start + (i + 1)).toString();
                            if (t.equals("\n") || t.equals("\t\n")) {
                                gCurTextFont.setCharData("<br>");
                            } else if (t.equals(" ")) {
                                gCurTextFont.setCharData("&nbsp;");
                            } else {
                                gCurTextFont.setCharData(t);
                            }
                            textFontList.add(start + i, gCurTextFont);
                        }
                        for (int k = start; k < textFontList.size(); k++) {
                            textFontList.get(k).setStart(k);
                            textFontList.get(k).setEnd(k + 1);
                        }
                    }
                }
            }

            // Passes the updated list to the edit view after every change.
            textEdit.setTextFontList(textFontList);

            // All spans are rebuilt from scratch on each change from plain text, so the list is
            // the only record of each character's style.
            SpannableStringBuilder spannable = new SpannableStringBuilder(s.toString());
            Log.i(TAG, "=========s = " + s.toString().length());
            Log.i(TAG, "=========textFontList = " + textFontList.size());
            // Entries are read by character position, so the list must hold at least s.length()
            // entries here or get(i) throws.
            for (int i = 0; i < s.toString().length(); i++) {
                TextFont textFonts = textFontList.get(i);
                Log.i(TAG, "textFonts = " + textFonts.toString());
                // A placeholder character is drawn as the picture saved at the entry's path,
                // centred by CenterAlignImageSpan.
                if (textFonts.getCharData().equals("\uFFFC")) {
                    String source = textFonts.getPicPath();
                    Uri uri = Uri.fromFile(new File(source));
                    CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(getActivity(), uri);
                    spannable.setSpan(imageSpan, textFonts.getStart(), textFonts.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (textFonts.getCharData().equals("<br>") || textFonts.getCharData().equals("&nbsp;")) {
                } else {
                    CharacterStyle span = new ForegroundColorSpan(textFonts.getTextColor());
                    // 设置文字颜色
                    spannable.setSpan(span, textFonts.getStart(), textFonts.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The stored size is doubled and used as pixels, the same factor
                    // setTextHintSize uses for the hint. Example: a stored size of 16 draws at 32
                    // px.
                    spannable.setSpan(new AbsoluteSizeSpan(textFonts.getTextSize() * 2), textFonts.getStart(), textFonts.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(
                            new CustomTypefaceSpan(s.toString(), ApplicationResources.getTypeface(textFonts.getTextFont())), textFonts.getStart(), textFonts
                                    .getEnd(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // In "addTodo" mode each picked range in mTextStr is painted with the colorchange
            // background. Otherwise a background span of colour 0 (fully transparent) covers the
            // whole text.
            if (ApplicationResources.gCurFuntion.equals("addTodo")) {
                if (mTextStr != null && mTextStr.size() > 0) {
                    for (int i = 0; i < mTextStr.size(); i++) {
                        spannable.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorchange)), mTextStr.get(i).getStart(), mTextStr.get(i).getEnd
                                (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                spannable.setSpan(new BackgroundColorSpan(0), 0, s.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // When the list is empty, for example after the last character is deleted, the text is
            // not set again and temp keeps its previous value.
            if (textFontList.size() > 0) {
                temp = spannable.toString();
                textEdit.setText(spannable);
            }
            // After setText the cursor is put back. A character deleted after a line break leaves
            // it at start, and everything else puts it just after the inserted characters.
            if (isDelete) {
                Log.i(TAG, "start = " + start);
                textEdit.setSelection(start);
            } else {
                Log.i(TAG, "start + count = " + (start + count));
                // Example: two characters inserted at 3 put the cursor at 5.
                textEdit.setSelection((start + count));
            }
            textEdit.addTextChangedListener(this);
        }


        @Override
        public void afterTextChanged(Editable s) {
            //在显示内容后调用，超出长度时截断
            if (!TextUtils.isEmpty(temp)) {
                // Utils.getLimitSubstring decides the limit from temp with 400. Only a non-empty
                // result that differs from temp cuts the text.
                String limitSubstring = Utils.getLimitSubstring(temp, 400);
                if (!TextUtils.isEmpty(limitSubstring)) {
                    if (!limitSubstring.equals(temp)) {
                        // Entries past the cut are dropped first, with min guarding a list shorter
                        // than the cut text. The setText below runs the watcher again as a
                        // whole-text replacement, and because the list length then matches the
                        // text, the remaining styles are kept.
                        textFontList.subList(Math.min(limitSubstring.length(), textFontList.size()), textFontList.size()).clear();
                        textEdit.setText(limitSubstring);
                        textEdit.setSelection(limitSubstring.length());
                    }
                }
            }
        }
    };
    /**
     * A tap on a recording in the popup closes the popup, marks the item and passes its saved file
     * name to the main activity for playback.
     */
    private OnItemOnClickListener mOnItemOnClickListener = new OnItemOnClickListener() {

        @Override
        public void onItemOnClick(View view, int pos) {
            // popupWindowHide also clears every selection flag, so the toggle below ends with the
            // tapped item selected.
            popupWindowHide();
            Log.i(TAG, "playFileName = " + mRecordList.get(pos).getSaveName());
            mAdapter.setDefSelect(pos);
            if (mRecordList.get(pos).isSeleted()) {
                mRecordList.get(pos).setSeleted(false);
            } else {
                mRecordList.get(pos).setSeleted(true);
            }
            mAdapter.notifyDataSetChanged();
            gCurPlayRecord = mRecordList.get(pos);// 这里记录了播放的record
            mFragmentCallBack.getMainActivity().InitPlayRecordView(mRecordList.get(pos).getSaveName());
        }

        @Override
        public void onItemLongOnClick(View view, int pos) {
            Log.i(TAG, "onItemLongOnClick: 长按录音文件");
            mAdapter.setDefSelect(pos);
            if (mRecordList.get(pos).isSeleted()) {
                mRecordList.get(pos).setSeleted(false);
            } else {
                mRecordList.get(pos).setSeleted(true);
            }
            mAdapter.notifyDataSetChanged();
            mLongSelectedRecord = mRecordList.get(pos);
            mAudioEditDialog.show();
        }
    };
    /**
     * Called by the main activity around its dialogs: true takes touch focus away from the editor
     * so the keyboard stays hidden, false gives focus back.
     */
    private DialogClickListener mCommonCallBack = new DialogClickListener() {

        @Override
        public void OnCancelCallBack(boolean isCancel) {
            if (isCancel) {
                //取消键盘的显示
                textEdit.setFocusableInTouchMode(false);
                textEdit.clearFocus();
            } else {
                textEdit.setFocusableInTouchMode(true);
                textEdit.requestFocus();
            }
        }
    };
    // 点击开始录音 保存时调用
    private StartRecordCallBack mStartRecordCallBack = new StartRecordCallBack() {

        // Makes a record_table row when recording starts, using the file name as both display name
        // and saved name.
        @Override
        public void OnStartReCord(String saveFileName) {
            Log.i(TAG, "===============OnStartReCord===============");
            Record record = new Record();
            record.setBookId(ApplicationResources.getCurBook().getId());
            record.setShowName(saveFileName);
            record.setSaveName(saveFileName);
            record.setRecordTime(10L);
            ApplicationResources.myDataBaseSQliteService.InsertRecord("record_table", record);
            // The row is read back by file name to get the id the database gave it; the save and
            // discard paths rely on that id.
            gCurCommonRecord = ApplicationResources.myDataBaseSQliteService.getRecordFromTable("record_table", saveFileName);
            Log.i(TAG, "===============gCurCommonRecord===============" + gCurCommonRecord.toString());
            // onCallBack checks this flag to decide whether a pen dot stops the recording or
            // closes the activity.
            ApplicationResources.isRecordRunning = true;
        }
    };

    // 录音结束时回调
    public RecordStopCallBack mRecordStopCallBack = new RecordStopCallBack() {

        // Saves or drops the recording that mStartRecordCallBack began. Only a successful stop
        // while the app is in the foreground keeps it.
        @Override
        public void onStopRecord(String displayName, String time, boolean isSucceed) {
            Log.i(TAG, "===============isSucceed===============" + isSucceed);
            ApplicationResources.isRecordRunning = false;
            if (isSucceed && ApplicationResources.isCurrentRunningForeground) {
                dTime = Utils.TimeToLong(time, "HH:mm:ss");
                Log.i(TAG, "================time = " + time + ", dTime = " + dTime);

                // Normally asks for a name through the save dialog. After a pen dot during
                // recording, the handler has cleared this flag and the recording is saved at once
                // under displayName.
                if (isShowRecordCustomDialog) {
                    //弹出是否保存录音的提示框
                    isShowRecordCustomDialog = true;
                    // A dialog that already exists is shown again with the data it was built with.
                    if (recordCustomDialog == null) {
                        recordCustomDialog = new RecordCustomDialog(getActivity(), R.style.Dialog, dialogListener);
                        recordCustomDialog.setDialogDate(displayName, time);
                    }
                    recordCustomDialog.show();
                    recordCustomDialog.setCanceledOnTouchOutside(false);
                    recordCustomDialog.setKeyDownCallBack(mKeyDownCallback);
                    // Closing the dialog lets pen dots be handled again.
                    recordCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            isIntentToOidActivity = false;
                        }
                    });
                } else {
                    // A new note with no input row gets one first. A placeholder row is inserted,
                    // read back as the last row, given a customer id and file names derived from
                    // its id, and read back once more so the stored values are current.
                    if (gCurIntentFlag.equals("new_flag") && ApplicationResources.getInstance().getCurInputData() == null) {
                        ApplicationResources.myDataBaseSQliteService.InsertInputDataToTable(ApplicationResources.myDataBaseSQliteService.initInputData("test", "test",
                                ""));
                        InputData mInputData = ApplicationResources.myDataBaseSQliteService.getLastInputData();
                        ApplicationResources.getInstance().setCurInputData(mInputData);
                        Log.i(TAG, "gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                        String inputFileName = Constants.getInputFileName(Constants.getCustomerId(mInputData.getId()));
                        ContentValues cv = new ContentValues();
                        cv.put("customer_id", Constants.getCustomerId(mInputData.getId()));
                        cv.put("child_file_name", inputFileName);
                        cv.put("main_file_name", inputFileName);
                        ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf
                                (ApplicationResources.getInstance().getCurInputData().getId())});
                        ApplicationResources.getInstance().setCurInputData(ApplicationResources.myDataBaseSQliteService.getInputDataFromTableByID(ApplicationResources
                                .getInstance().getCurInputData().getId()));
                    }

                    // Saving steps: addClassData makes sure the note and its record table exist,
                    // the .amr file is renamed to a name built from the customer id and saved
                    // name, the record_table row gets the new name, display name, duration, class
                    // id and per-note table, and then the row is copied into the per-note table.
                    gCurSaveFileName = displayName;
                    addClassData();
                    // The path uses the saved name from before the rename, which is still the
                    // file's name on disk.
                    String recordFilePath = Constants.getRecordFilePath() + "/" + gCurCommonRecord.getSaveName() + ".amr";
                    String newName = Constants.getRecordFile(Constants.getCustomerId(gCurCommonRecord.getId()), gCurCommonRecord.getSaveName());
                    Log.i(TAG, "recordFilePath = " + recordFilePath + ", newName = " + newName);
                    FileHelper.rename(recordFilePath, newName + ".amr");

                    ContentValues cv = new ContentValues();
                    cv.put("customer_id", Constants.getCustomerId(gCurCommonRecord.getId()));
                    cv.put("class_id", ApplicationResources.getInstance().getCurClassify().getId());
                    cv.put("record_file_name", newName);
                    cv.put("record_show_name", gCurSaveFileName);
                    cv.put("dtime", dTime);
                    cv.put("child_record_table_name", gCurPageRecordTableName);
                    cv.put("class_id", ApplicationResources.getInstance().getCurClassify().getId());
                    ApplicationResources.myDataBaseSQliteService.UpDataRecordInfo("record_table", cv, "id=?", new String[]{String.valueOf
                            (gCurCommonRecord.getId())});
                    // Read back by the display name just written, so the copy put into the
                    // per-note table carries the updated columns.
                    gCurCommonRecord = ApplicationResources.myDataBaseSQliteService.getRecordFromTable("record_table", gCurSaveFileName);
                    ApplicationResources.myDataBaseSQliteService.InsertRecord(gCurPageRecordTableName, gCurCommonRecord);

                    Log.i(TAG, "do save work : fileName = " + displayName);
                    showRecordImages(gCurPageRecordTableName);
                }
            } else {
                // A failed stop, or one while the app is in the background, removes the row made
                // at start; the .amr file is left in place.
                if (gCurCommonRecord != null) {
                    ApplicationResources.myDataBaseSQliteService.DeleteRecord("record_table", "id=?", new String[]{String.valueOf(gCurCommonRecord.getId())});
                }
            }
        }
    };
    /**
     * Cleared only by the handler's stop message; the save-dialog path sets it to true again.
     */
    private boolean isShowRecordCustomDialog = true;
    /**
     * The back key on the save-record dialog throws the recording away. The dialog is closed, and
     * the temporary .amr file and its row are deleted.
     */
    private KeyDownCallBack mKeyDownCallback = new KeyDownCallBack() {

        // The file is found by its saved name because it is only renamed when the recording is
        // saved.
        @Override
        public void onKeyDown() {
            Log.i(TAG, "onDismiss:返回键取消dialog的监听 ");
            if (recordCustomDialog != null && recordCustomDialog.isShowing()) {
                recordCustomDialog.dismiss();
                recordCustomDialog = null;
            }

            if (gCurCommonRecord != null) {
                // 删除手机端的录音文件和记录
                String path = Constants.getRecordFilePath() + File.separator + gCurCommonRecord.getSaveName() + ".amr";
                FileHelper.delete(new File(path));
                ApplicationResources.myDataBaseSQliteService.DeleteRecord("record_table", "id=?", new String[]{String.valueOf(gCurCommonRecord.getId
                        ())});
            }
        }
    };
    /**
     * 保存录音对话框的监听
     */
    private RecordDialogListener dialogListener = new RecordDialogListener() {

        // Saves a recording under the name typed in the dialog, by the same steps as the direct
        // save path.
        @Override
        public void onListener(String fileName) {
            // An empty name shows a toast and leaves the dialog open.
            if (fileName.isEmpty()) {
                Utils.showToast(getActivity(), getString(R.string.file_name_cannot_empty), Toast.LENGTH_SHORT);
            } else {
                if (recordCustomDialog != null && recordCustomDialog.isShowing()) {
                    recordCustomDialog.dismiss();
                    recordCustomDialog = null;
                }
                if (gCurIntentFlag.equals("new_flag") && ApplicationResources.getInstance().getCurInputData() == null) {
                    ApplicationResources.myDataBaseSQliteService.InsertInputDataToTable(ApplicationResources.myDataBaseSQliteService.initInputData("test", "test", ""));
                    InputData mInputData = ApplicationResources.myDataBaseSQliteService.getLastInputData();
                    String inputFileName = Constants.getInputFileName(Constants.getCustomerId(mInputData.getId()));
                    ContentValues cv = new ContentValues();
                    cv.put("customer_id", Constants.getCustomerId(mInputData.getId()));
                    cv.put("child_file_name", inputFileName);
                    cv.put("main_file_name", inputFileName);
                    ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf(mInputData.getId())});
                    mInputData = ApplicationResources.myDataBaseSQliteService.getInputDataFromTableByID(mInputData.getId());
                    Log.i(TAG, "mInputData = " + mInputData.toString());
                    ApplicationResources.getInstance().setCurInputData(mInputData);
                    Log.i(TAG, "getCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                }

                // The chosen name becomes the record's display name; the file on disk is renamed
                // from the customer id and the saved name, not from this name.
                gCurSaveFileName = fileName;
                addClassData();
                String recordFilePath = Constants.getRecordFilePath() + "/" + gCurCommonRecord.getSaveName() + ".amr";
                String newName = Constants.getRecordFile(Constants.getCustomerId(gCurCommonRecord.getId()), gCurCommonRecord.getSaveName());
                Log.i(TAG, "recordFilePath = " + recordFilePath + ", newName = " + newName);
                FileHelper.rename(recordFilePath, newName + ".amr");

                ContentValues cv = new ContentValues();
                cv.put("customer_id", Constants.getCustomerId(gCurCommonRecord.getId()));
                cv.put("class_id", ApplicationResources.getInstance().getCurClassify().getId());
                cv.put("record_file_name", newName);
                cv.put("record_show_name", gCurSaveFileName);
                cv.put("dtime", dTime);
                cv.put("child_record_table_name", gCurPageRecordTableName);
                cv.put("class_id", ApplicationResources.getInstance().getCurClassify().getId());
                ApplicationResources.myDataBaseSQliteService.UpDataRecordInfo("record_table", cv, "id=?", new String[]{String.valueOf(gCurCommonRecord
                        .getId())});
                gCurCommonRecord = ApplicationResources.myDataBaseSQliteService.getRecordFromTable("record_table", gCurSaveFileName);
                ApplicationResources.myDataBaseSQliteService.InsertRecord(gCurPageRecordTableName, gCurCommonRecord);
                Log.i(TAG, "do save work : fileName = " + fileName);
                showRecordImages(gCurPageRecordTableName);
            }
        }
    };
    /**
     * Email, share and class moves need the note to have been edited; NewCreateObject saves it
     * first and returns false otherwise, which shows a toast.
     */
    private BottomListenerCallBack bottomListenerCallBack = new BottomListenerCallBack() {

        @Override
        public void onSendEmail(View view) {
            // The current classify is wrapped as the only item, with one relevance pointing at it,
            // before the share popup opens.
            if (NewCreateObject()) {
                List<Classify> classifyList = new ArrayList<Classify>();
                classifyList.add(ApplicationResources.getInstance().getCurClassify());
                List<Relevance> relevanceList = new ArrayList<Relevance>();
                Relevance relevance = new Relevance();
                relevance.setMainClassTableName(ApplicationResources.getInstance().getCurClassType().getClassTableName());
                relevance.setMainClassID(ApplicationResources.getInstance().getCurClassify().getId());
                relevanceList.add(relevance);
                EmailShareCommon.initRelevanceData(relevanceList);
                EmailShareCommon.initSendData(classifyList);
                EmailShareCommon.InitPopupWindow(getActivity(), view, "onSendEmail");

            } else {
                Utils.showToast(getActivity(), getString(R.string.not_write_can_not_share), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onShare(View view) {
            if (NewCreateObject()) {
                List<Classify> classifyList = new ArrayList<Classify>();
                classifyList.add(ApplicationResources.getInstance().getCurClassify());
                List<Relevance> relevanceList = new ArrayList<Relevance>();
                Relevance relevance = new Relevance();
                relevance.setMainClassTableName(ApplicationResources.getInstance().getCurClassType().getClassTableName());
                relevance.setMainClassID(ApplicationResources.getInstance().getCurClassify().getId());
                relevanceList.add(relevance);
                EmailShareCommon.initRelevanceData(relevanceList);
                EmailShareCommon.initSendData(classifyList);
                EmailShareCommon.InitPopupWindow(getActivity(), view, "onShare");
            } else {
                Utils.showToast(getActivity(), getString(R.string.not_write_can_not_share), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onPrint() {
            Utils.showToast(getActivity(), getString(R.string.not_implemented), Toast.LENGTH_SHORT);
        }

        @Override
        public void onClass() {
            if (NewCreateObject()) {
                // "move" is in effect while ClassifyActivity is open; onResume sets it back to
                // "common".
                ApplicationResources.moveFlag = "move";
                Intent mIntent = new Intent(getActivity(), ClassifyActivity.class);
                Relevance relevance = new Relevance();
                relevance.setMainClassTableName(ApplicationResources.getInstance().getCurClassType().getClassTableName());
                relevance.setMainClassID(ApplicationResources.getInstance().getCurClassify().getId());

                Log.i(TAG, TAG + " relevance = " + relevance.toString());
                mIntent.putExtra("relevance_flag", relevance);
                mIntent.putExtra("intent_flag", "class_flag");
                startActivity(mIntent);
            } else {
                Utils.showToast(getActivity(), getString(R.string.not_write_can_not_share), Toast.LENGTH_SHORT);

            }

        }

    };
    /**
     * These change only the view's default size, font and colour. Characters already typed keep
     * the styles in their entries, and new characters take the globals when the watcher adds them.
     */
    private TextSettingCallBack mTextSizeChange = new TextSettingCallBack() {

        @Override
        public void onTextSizeChange() {
            Log.i(TAG, "gTextSize = " + ApplicationResources.gTextSize);
            setTextHintSize();
        }

        @Override
        public void onTextFontChange() {
            textEdit.setTypeface(ApplicationResources.getTypeface(ApplicationResources.gTextFont));
        }

        @Override
        public void onTextColorChange() {
            textEdit.setTextColor(getResources().getColor(ApplicationResources.gTextColor));
        }
    };
    private PullDownMenusCallBack mPullDownMenusCallBack = new PullDownMenusCallBack() {
        @Override
        public void OnHandwriteRecognizeCallBack(String laguageType) {
            Utils.showToast(getActivity(), getString(R.string.not_implemented), Toast.LENGTH_SHORT);
        }

        // The note is saved first. With any text present the editor gets permission to pick to-do
        // ranges, and its picks come back through mChangeCallBack.
        @Override
        public void OnAddToDoCallBack() {
            NewCreateObject();
            if (textEdit.getText().length() > 0) {
                Log.e(TAG, "editText length:" + textEdit.getText().length());
                textEdit.requestFocus();
                textEdit.setPermission(true);
            } else {
                Utils.showToast(getActivity(), getString(R.string.not_write_can_not_add_todo_list), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void OnAddNotationCallBack() {
            Utils.showToast(getActivity(), getString(R.string.not_implemented), Toast.LENGTH_SHORT);
        }
    };
    /**
     * Turns a picked text range into a schedule: a new input row, a schedule .txt file, a classify
     * row and a schedule row.
     */
    private ChangeCallBack mChangeCallBack = new ChangeCallBack() {

        @Override
        public void onContinue(SelectData result) {
            // The new input row has an empty child name and takes the current note's child file
            // name as its main name.
            InputData inputData = addInputToTable("", ApplicationResources.getInstance().getCurInputData().getChildFileName(), result.getDataStr());
            // Any old file with the schedule name is deleted before the range's text is written to
            // it.
            String scheduleFileName = Constants.getCutOutContextFileName(Constants.getCustomerId(inputData.getId()));
            File delFile = new File(Constants.getScheduleFilePath(), scheduleFileName + ".txt");
            FileHelper.delete(delFile);
            File files = new File(Constants.getScheduleFilePath(), scheduleFileName + ".txt");
            FileHelper.writeTextFile(files, result.getDataStr());

            ContentValues cv = new ContentValues();
            cv.put("customer_id", Constants.getCustomerId(inputData.getId()));
            cv.put("child_file_name", scheduleFileName);
            ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf(inputData.getId())});
            // Read back by the new child file name so the classify and schedule rows get the
            // updated values.
            inputData = ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(scheduleFileName);
            Classify c = addClassifyToTable(inputData, result.getDataStr());
            addScheduleToTable(inputData, c, result.getDataStr());

            //在每次增加都那内容的时候都需要把之前的内容进行保存
            mTextStr.add(result);
            // Setting the same text runs the watcher as a whole-text replacement. The list length
            // matches, so the styles are kept and only the spans are rebuilt, now with the new
            // highlight.
            textEdit.setText(String.valueOf(textEdit.getText().toString()));
            textEdit.setSelection(textEdit.getText().length());
        }

        @Override
        public void onFinsh(SelectData result) {
            Log.i(TAG, "==========================onFinsh========================");
            // Ends range picking, saves the last range like onContinue, clears the highlights and
            // opens the upcoming events screen.
            textEdit.setPermission(false);
            InputData inputData = addInputToTable("", ApplicationResources.getInstance().getCurInputData().getChildFileName(), result.getDataStr());

            String scheduleFileName = Constants.getCutOutContextFileName(Constants.getCustomerId(inputData.getId()));
            File delFile = new File(Constants.getScheduleFilePath(), scheduleFileName + ".txt");
            FileHelper.delete(delFile);
            File files = new File(Constants.getScheduleFilePath(), scheduleFileName + ".txt");
            FileHelper.writeTextFile(files, result.getDataStr());
            ContentValues cv = new ContentValues();
            cv.put("customer_id", Constants.getCustomerId(inputData.getId()));
            cv.put("child_file_name", scheduleFileName);
            ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf(inputData.getId())});
            inputData = ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(scheduleFileName);
            Classify c = addClassifyToTable(inputData, result.getDataStr());
            addScheduleToTable(inputData, c, result.getDataStr());

            mTextStr.clear();
            Intent intents = new Intent(getActivity(), BaseFragmentActivity.class);
            String string = "UpcomingEventsFragment";
            intents.putExtra("tag", string);
            startActivity(intents);
        }

        // Sets the same text again so the watcher redraws the spans; mTextStr is not changed.
        @Override
        public void onCancel() {
            textEdit.setText(String.valueOf(textEdit.getText().toString()));
            textEdit.setSelection(textEdit.getText().length());
        }
    };
    private GetPictureCallBack mCallBack = new GetPictureCallBack() {

        // Adds an image placeholder entry at the cursor; the picture is kept as a file in the
        // input folder.
        @Override
        public void onPicturePathCallBack(Bitmap bitmap) {
            Log.i(TAG, "start = " + textEdit.getSelectionStart());
            TextFont textFont = new TextFont();
            textFont.setCharType("img");
            // The file name comes from the current time in milliseconds.
            String picName = "img_" + System.currentTimeMillis() + ".png";
            FileHelper.savePictureToDataPath(bitmap, Constants.getInputFilePath(), picName);
            textFont.setPicPath(new File(Constants.getInputFilePath(), picName).getPath());
            textFont.setCharData("\uFFFC");
            // The entry's start and end are the cursor position; the renumbering loop below sets
            // them again from the index.
            textFont.setStart(textEdit.getSelectionStart());
            textFont.setEnd(textEdit.getSelectionStart() + 1);

            // Only in input mode is the placeholder character put into the text at the cursor, and
            // only then is its entry added.
            if (ApplicationResources.gCurFuntion.equals("input")) {
                // The entry is added before the placeholder goes into the text, so when setText
                // runs the watcher the list length already matches and the entry, with its picture
                // path, is kept.
                textFontList.add(textEdit.getSelectionStart(), textFont);
                for (int k = textEdit.getSelectionStart(); k < textFontList.size(); k++) {
                    textFontList.get(k).setStart(k);
                    textFontList.get(k).setEnd(k + 1);
                }
                // The placeholder is inserted at the cursor in a plain copy of the text. The
                // watcher then puts the cursor at the end of the new text.
                textEdit.setText(new StringBuilder(textEdit.getText()).insert(textEdit.getSelectionStart(), "\uFFFC").toString());
            }
        }
    };
    /**
     * Set once a pen dot has begun closing the activity so later dots are ignored; onResume (when
     * a service exists) and the save dialog's dismissal clear it.
     */
    public boolean isIntentToOidActivity = false;

    /**
     * The host activity must implement KeyboardEnterFragmentCallBack; every getMainActivity call
     * in this class goes through it, and any other activity fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        super.onAttach(activity);
        try {
            mFragmentCallBack = (KeyboardEnterFragmentCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialogs are built once per fragment.
        mAudioEditDialog = new AudioEditDialog(getActivity(), R.style.DialogStyle, mMyDialogListener);
        textDeleteWarningDialog = new DeleteWarningDialog(getActivity(), R.style.DialogStyle, oidLeaveMyDialogListener);
        ApplicationResources.initTextSizeByPx();
    }

    /**
     * The intent flag is read here, and onResume calls equals on it, so this must run before
     * onResume, as the fragment lifecycle ensures.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_text_layout, container, false);
        initView(view);
        gCurIntentFlag = getActivity().getIntent().getStringExtra("intent_flag");
        Log.i(TAG, "gCurIntentFlag = " + gCurIntentFlag);
        return view;
    }

    /**
     * Finds the views and hooks up the watcher, filter and layout listeners. The watcher is added
     * before any setText in onResume, so text loaded there also goes through it.
     */
    private void initView(View view) {
        gLayout = (RelativeLayout) view.findViewById(R.id.layout_id_1);
        ViewTreeObserver vto = gLayout.getViewTreeObserver();
        // This listener stays registered and runs on every layout, but it stores the size only
        // while both statics are zero.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rWidth == 0 && rHeight == 0) {
                    rWidth = gLayout.getWidth();
                    rHeight = gLayout.getHeight();
                    Log.i(TAG, "=========================mWidth = " + ApplicationResources.mWidth + ", mHeight = " + ApplicationResources
                            .mHeight);
                    Log.i(TAG, "=========================BG_WIDTH = " + rWidth + ", BG_HEIGHT = " + rHeight);
                    Log.i(TAG, "=========================Top = " + textEdit.getTop());
                }
            }
        });

        textEdit = (LinedEditView) view.findViewById(R.id.text_edit_id);
        textEdit.addTextChangedListener(mTextWatchar);
        textEdit.setChangeCallBack(mChangeCallBack);
        textEdit.setAutoSplitEnabled(false);
        // setFilters replaces any filters the view already had, so only this one applies.
        textEdit.setFilters(new InputFilter[]{emojiFilter});
        ViewTreeObserver vto2 = textEdit.getViewTreeObserver();
        // Runs once: it removes itself, measures the editor, sets its popup width and line spacing
        // (10 extra pixels, multiplier 1), passes its screen Y to the view and puts the cursor at
        // the end.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "=========================gImageView========================");
                // Without removal this would run on every layout and keep moving the cursor to the
                // end of the text.
                textEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                eWidth = textEdit.getWidth();
                eHeight = textEdit.getHeight();
                Log.i(TAG, "=========================eWidth = " + eWidth + ", eHeight = " + eHeight);
                textEdit.setPopupWindowWidth(eWidth);
                textEdit.setLineSpacing(10, 1);

                int[] location = new int[2];
                //通过这个view来获取屏幕的坐标
                textEdit.getLocationOnScreen(location);
                gImageViewStartPointX = location[0];
                gImageViewStartPointY = location[1];
                textEdit.setEditViewStartPointY(gImageViewStartPointY);
                Log.i(TAG, "=========================gImageViewStartPointX = " + gImageViewStartPointX + ", gImageViewStartPointY = " + gImageViewStartPointY);
                textEdit.setSelection(textEdit.getText().length());
            }
        });

        recordImage = (ImageView) view.findViewById(R.id.record_file_list_id);
        recordImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_file_list_id:
                popupWindowShow(v);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true at the first character for which isEmojiCharacter is false. Example: a lone
     * surrogate char between 0xD800 and 0xDFFF is outside every range and gives true. An empty
     * string gives false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * @param codePoint    比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // True for 0x0, tab, line feed, carriage return and the listed ranges. A char is at most
        // 0xFFFF, so the last range cannot match a single char.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Closes the recording popup if it is open and clears every selection flag, so the next list
     * starts with nothing selected.
     */
    public void popupWindowHide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (mRecordList != null) {
            for (int i = 0; i < mRecordList.size(); i++) {
                mRecordList.get(i).setSeleted(false);
            }
        }
    }

    /**
     * Acts as a toggle: while the popup shows, a tap closes it, and otherwise a new popup is built
     * from the current list and opened beside the icon.
     */
    private void popupWindowShow(View anchorView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            initmPopupWindowView();
            // The popup opens to the right of the icon with a 10 pixel gap.
            int offsetX = (recordImage.getWidth() + 10);
            // Moves the popup up by half of its measured height plus the icon height, then back
            // down by 50. Example: content 400 and icon 60 give -230, and -180 after adding 50.
            int offsetY = -((popupWindow.getContentView().getMeasuredHeight() + recordImage.getHeight()) / 2);
            PopupWindowCompat.showAsDropDown(popupWindow, recordImage, offsetX, offsetY + 50, Gravity.LEFT);
        }
    }

    /**
     * 初始化 popupWindow 界面
     */
    private void initmPopupWindowView() {
        // 获取自定义布局文件的视图
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_record_list_dialog, null);
        //设置布局
        int width = (int) (ApplicationResources.mWidth * 462f / 720f);
        // Width is the screen width scaled by 462/720. Example: 1080 pixels give 693.
        popupWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = popupWindow.getContentView();
        // Measuring now gives the content a measured height, which popupWindowShow needs before
        // the popup is shown.
        contentView.measure(makeDropDownMeasureSpec(popupWindow.getWidth()), makeDropDownMeasureSpec(popupWindow.getHeight()));
        popupWindow.setTouchable(true);

        popupWindow.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // The activity window is dimmed to 0.7 alpha while the popup shows; the dismiss listener
        // sets it back to 1.
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        ImageView closePop = (ImageView) popView.findViewById(R.id.colse_id);
        closePop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindowHide();
            }
        });
        RecyclerView mRecordListView;
        mRecordListView = (RecyclerView) popView.findViewById(R.id.record_list_id);
        mAdapter = new RecordListAdapter(getActivity(), mRecordList);
        mAdapter.setOnItemClickListener(mOnItemOnClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecordListView.setLayoutManager(linearLayoutManager);
        mRecordListView.setAdapter(mAdapter);
    }

    /**
     * A WRAP_CONTENT value gives an UNSPECIFIED spec and any fixed size gives an EXACTLY spec of
     * that size.
     */
    private int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * Applies the global text size to the view default and to the hint; the hint uses the same
     * size times two in pixels as the watcher's spans.
     */
    private void setTextHintSize() {
        textEdit.setTextSize(ApplicationResources.gTextSize);
        String hint = getString(R.string.click_input);
        SpannableStringBuilder spannable = new SpannableStringBuilder(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(ApplicationResources.gTextSize * 2);
        spannable.setSpan(ass, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textEdit.setHint(spannable);
        textEdit.hidePopupWindow();
    }

    /**
     * Registers this fragment with the Bluetooth service and the main activity's callbacks,
     * reloads an existing note from its file and shows the recording icon for its record count.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "======================TextFragment onResume====================");
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            ApplicationResources.isPenJump = false;
        }
        ApplicationResources.moveFlag = "common";
        setTextHintSize();
        // The callbacks are set again on every resume, so the main activity's buttons, dialogs and
        // pictures act on this fragment.
        mFragmentCallBack.getMainActivity().setStartRecordCallBack(mStartRecordCallBack);
        mFragmentCallBack.getMainActivity().setRecordStopCallBack(mRecordStopCallBack);
        mFragmentCallBack.getMainActivity().setBottomListenerCallBack(bottomListenerCallBack);
        mFragmentCallBack.getMainActivity().setTextSizeCallBack(mTextSizeChange);
        mFragmentCallBack.getMainActivity().setPullDownMenusCallBack(mPullDownMenusCallBack);
        mFragmentCallBack.getMainActivity().setDialogClickListener(mCommonCallBack);
        mFragmentCallBack.getMainActivity().setGetPictureCallBack(mCallBack);
        // The list is emptied first, so a new note starts clean and an old one is rebuilt only
        // from its file.
        textFontList.clear();
        // Only an existing note with a current classify is read back; the file name's prefix
        // selects the input or schedule folder.
        if (gCurIntentFlag.equals("old_flag") && ApplicationResources.getInstance().getCurClassify() != null) {
            String fileName = ApplicationResources.getInstance().getCurClassify().getChildFileName().toString();
            String dirPath = Constants.getInputFilePath();
            if (fileName.startsWith("input_")) {
                dirPath = Constants.getInputFilePath();
            } else if (fileName.startsWith("sch_")) {
                dirPath = Constants.getScheduleFilePath();
            }
            File file = new File(dirPath, fileName + ".txt");
            Log.i(TAG, "file = " + file.getAbsolutePath().toString());
            String gTextStr = FileHelper.readTextFile(file);
            Log.i(TAG, "before#gTextStr = " + gTextStr);
            // A missing or unreadable file is treated as empty text.
            if (gTextStr == null) {
                gTextStr = "";
            }
            // The style list is parsed from the stored markup. "&nbsp;" is then turned into spaces
            // for display, and removeTextFont drops the surplus entries this leaves.
            textFontList = XmlParser.Parser(gTextStr);
            if (gTextStr != null) {
                gTextStr = gTextStr.replaceAll("&nbsp;", " ");
                Log.e(TAG, "onResume:  &nbsp; ");
                Log.i(TAG, "after#gTextStr = " + gTextStr);
                removeTextFont(gTextStr);
                // setText runs the watcher. Whether the old text was empty or not, the list length
                // now matches the new text, so the parsed styles are kept.
                textEdit.setText(Html.fromHtml(XmlParser.getXmlString(gTextStr)));
                textEdit.setSelection(textEdit.getText().length());
            }
        }
        // 初始化字体
        textEdit.setTypeface(ApplicationResources.getTypeface(ApplicationResources.gTextFont));
        // The input method service is fetched once and reused; the keyboard is hidden on every
        // resume.
        if (imm == null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);

        // The per-note record table name is built from the class type id and the classify id. A
        // new note shows no recording icon until something is saved.
        if (gCurIntentFlag.equals("old_flag") && ApplicationResources.getInstance().getCurClassify() != null) {
            mRecordList = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(
                    Constants.getPageClassTableName(ApplicationResources.getInstance().getCurClassType().getId(),
                            ApplicationResources.getInstance().getCurClassify().getId()));
            Log.i(TAG, "gCurRecordList length = " + mRecordList.size());
            if (mRecordList.size() > 0) {
                if (recordImage.getVisibility() != View.VISIBLE) {
                    recordImage.setVisibility(View.VISIBLE);
                }
                recordImage.setImageResource(getRecordImageResoure(mRecordList.size()));
            } else {
                if (recordImage.getVisibility() != View.GONE) {
                    recordImage.setVisibility(View.GONE);
                }
            }
        } else {
            if (recordImage.getVisibility() != View.GONE) {
                recordImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the popup and every dialog, saves the note and then, if a pen dot caused the finish,
     * opens the edit screen for that dot's book and page.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "=======================onPause========================");
        popupWindowHide();
        if (mAudioEditDialog != null && mAudioEditDialog.isShowing()) {
            mAudioEditDialog.dismiss();
        }
        if (recordRenameCustomDialog != null && recordRenameCustomDialog.isShowing()) {
            recordRenameCustomDialog.dismiss();
        }

        if (textDeleteWarningDialog != null && textDeleteWarningDialog.isShowing()) {
            textDeleteWarningDialog.dismiss();
        }
        // The note is saved on every pause, and afterwards the fragment treats the note as
        // existing once it has a classify row.
        NewCreateObject();
        // Once a classify exists, the note counts as existing, so the next resume reloads it from
        // its file.
        if (ApplicationResources.getInstance().getCurClassify() != null) gCurIntentFlag = "old_flag";
        textEdit.hidePopupWindow();
        if (isPenWrite) {
            isPenWrite = false;
            Utils.GoDoEditActivity(bookID,pageNO,getActivity(),TAG);
        }
    }

    /**
     * The statics are reset so the next instance measures its layout again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        gCurIntentFlag = "old_flag";
        rWidth = 0;
        rHeight = 0;
        gCurPageRecordTableName = null;
    }

    /**
     * Saves the note when the watcher has marked it edited and returns whether it did. It makes
     * sure the input and classify rows exist, writes a preview to the input row, the classify row
     * and linked classify rows, and writes the full markup file.
     */
    private boolean NewCreateObject() {
        boolean b = false;
        String textContext = textEdit.getText().toString();
        Log.i(TAG, "isEditor = " + mFragmentCallBack.getMainActivity().isEditor);
        if (mFragmentCallBack.getMainActivity().isEditor) {
            // The preview is the first 10 characters. Example: "Hello world!" becomes "Hello
            // worl".
            if (textContext.length() > 10) {
                textContext = textContext.substring(0, 10);
            }
            // A new note without an input row gets one with placeholder values, then a customer id
            // and file names from its id, plus the preview, before addClassData makes its classify
            // row.
            if (gCurIntentFlag.equals("new_flag") && ApplicationResources.getInstance().getCurInputData() == null) {
                ApplicationResources.myDataBaseSQliteService.InsertInputDataToTable(ApplicationResources.myDataBaseSQliteService.initInputData("test", "test", ""));
                InputData mInputData = ApplicationResources.myDataBaseSQliteService.getLastInputData();
                ApplicationResources.getInstance().setCurInputData(mInputData);
                Log.i(TAG, "gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                String fileName = Constants.getInputFileName(Constants.getCustomerId(ApplicationResources.getInstance().getCurInputData().getId()));
                ContentValues cv = new ContentValues();
                cv.put("customer_id", Constants.getCustomerId(mInputData.getId()));
                cv.put("child_file_name", fileName);
                cv.put("main_file_name", fileName);
                cv.put("input_context", "" + String.valueOf(textContext));
                ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf
                        (ApplicationResources.getInstance().getCurInputData().getId())});
                mInputData = ApplicationResources.myDataBaseSQliteService.getInputDataFromTableByID(ApplicationResources.getInstance().getCurInputData().getId());
                ApplicationResources.getInstance().setCurInputData(mInputData);
                Log.i(TAG, "NewCreateObject new gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                addClassData();
            } else {
                // For an existing note only a missing input row is made; otherwise the current
                // input row is used.
                if (ApplicationResources.getInstance().getCurInputData() == null) {
                    ApplicationResources.myDataBaseSQliteService.InsertInputDataToTable(ApplicationResources.myDataBaseSQliteService.initInputData("test", "test", ""));
                    InputData mInputData = ApplicationResources.myDataBaseSQliteService.getLastInputData();
                    ApplicationResources.getInstance().setCurInputData(mInputData);
                    Log.i(TAG, "gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                    String fileName = Constants.getInputFileName(Constants.getCustomerId(mInputData.getId()));
                    ContentValues cv = new ContentValues();
                    cv.put("customer_id", Constants.getCustomerId(mInputData.getId()));
                    cv.put("child_file_name", fileName);
                    cv.put("main_file_name", fileName);
                    cv.put("input_context", "" + String.valueOf(textContext));
                    ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf
                            (ApplicationResources.getInstance().getCurInputData().getId())});
                    ApplicationResources.getInstance().setCurInputData(ApplicationResources.myDataBaseSQliteService.getInputDataFromTableByID(ApplicationResources
                            .getInstance().getCurInputData().getId()));
                    Log.i(TAG, "NewCreateObject new gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                    addClassData();
                }
            }
            if (mFragmentCallBack.getMainActivity().isEditor) {
                //创建到文本
                ContentValues cv = new ContentValues();
                cv.put("input_context", "" + String.valueOf(textContext));
                ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf
                        (ApplicationResources.getInstance().getCurInputData().getId())});
                InputData mInputData = ApplicationResources.myDataBaseSQliteService.getInputDataFromTableByID(ApplicationResources.getInstance().getCurInputData().getId());
                ApplicationResources.getInstance().setCurInputData(mInputData);
                ContentValues cvs = new ContentValues();
                cvs.put("input_context", "" + String.valueOf(textContext));

                // The preview also goes to the current classify row in its class table.
                String classTableName = ApplicationResources.getInstance().getCurClassType().getClassTableName();
                ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(classTableName, ApplicationResources.getInstance().getCurClassify().getId(), cvs);
                // 关联表
                List<Relevance> childRelevanceList = ApplicationResources.myDataBaseSQliteService.
                        getRelevanceList("share_link_table", "child_class_id=? AND child_class_table=?", new
                                String[]{String.valueOf(ApplicationResources.getInstance().getCurClassify().getId()),
                                ApplicationResources.getInstance().getCurClassType().getClassTableName()});
                //进行修改这些数据
                ContentValues contentValues = new ContentValues();
                contentValues.put("input_context", "" + String.valueOf(textContext));
                // Links in share_link_table: when the current note is a child, each linked main
                // row and every child of that main get the preview. Otherwise every child of the
                // current note gets it.
                if (childRelevanceList != null && childRelevanceList.size() > 0) {
                    for (Relevance r : childRelevanceList) {
                        List<Relevance> mainRelevanceList = ApplicationResources.myDataBaseSQliteService.
                                getRelevanceList("share_link_table", "main_class_id=? AND main_class_table=?", new String[]{String.valueOf(r.getMainClassID()),
                                        r.getMainClassTableName()});
                        Log.i(TAG, "================ mainRelevanceList = " + mainRelevanceList.size());
                        ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(r.getMainClassTableName(), r.getMainClassID(), cv);
                        if (mainRelevanceList != null && mainRelevanceList.size() > 0) {
                            for (Relevance relevance : mainRelevanceList) {
                                ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(relevance.getChildClassTableName(), relevance.getChildClassID(), cv);
                            }
                        }
                    }
                    // 代表没有父级，只有子级
                } else {
                    List<Relevance> mainRelevanceList = ApplicationResources.myDataBaseSQliteService.
                            getRelevanceList("share_link_table", "main_class_id=? AND main_class_table=?", new
                                    String[]{String.valueOf(ApplicationResources.getInstance().getCurClassify().getId()),
                                    ApplicationResources.getInstance().getCurClassType().getClassTableName()});
                    Log.i(TAG, "================ mainRelevanceList = " + mainRelevanceList.size());
                    if (mainRelevanceList != null && mainRelevanceList.size() > 0) {
                        for (Relevance r : mainRelevanceList) {
                            ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(r.getChildClassTableName(), r.getChildClassID(), cv);
                        }
                    }
                }

                /**
                 * 把填写的内容转换成文本存储
                 */
                try {
                    // The file's folder comes from the child file name's prefix, the same rule
                    // onResume uses to read it.
                    String fileName = ApplicationResources.getInstance().getCurInputData().getChildFileName();
                    String dirPath = Constants.getInputFilePath();
                    if (fileName.startsWith("input_")) {
                        dirPath = Constants.getInputFilePath();
                    } else if (fileName.startsWith("sch_")) {
                        dirPath = Constants.getScheduleFilePath();
                    }
                    File file = new File(dirPath, fileName + ".txt");
                    // The old file is deleted before the new markup is written.
                    FileHelper.delete(file);
                    // false selects the imageurl form for pictures, which keeps the placeholder
                    // character inside the tag.
                    FileHelper.writeTextFile(file, getHtmlStringFromList(textFontList, false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            b = true;
        }
        return b;
    }

    /**
     * 拼接html文本
     */
    private String getHtmlStringFromList(List<TextFont> textFontList, boolean isImport) {
        // Builds markup wrapped in FontConfig tags. Consecutive text entries go into one run until
        // size, colour or font differs from the values kept for the run. A picture entry ends the
        // open run and adds its own tag. Example: an empty list gives "<FontConfig></FontConfig>".
        StringBuffer buffer = null;
        if (textFontList != null) {
            //判断属性是否改变，改变就合并到一起
            int length = textFontList.size();
            int textSize = 0;
            int textColor = 0;
            int textfont = 0;
            buffer = new StringBuffer();
            buffer.append("<FontConfig>");
            StringBuffer buffer1 = null;
            TextFont textFont = null;
            for (int i = 0; i < length; i++) {
                textFont = textFontList.get(i);
                if (textFont != null) {
                    if (textFont.getCharType().equals("text")) {
                        if (textSize == textFont.getTextSize() && textColor == textFont.getTextColor() && textfont == textFont.getTextFont()) {
                            //if 属性一样，设置到一起
                            buffer1.append("" + textFont.getCharData());
                        } else {
                            // All three kept values at zero mean no run is open yet, so the first
                            // text entry only starts one.
                            if (textSize != 0 || textColor != 0 || textfont != 0) {
                                String htmlStr = getHtmlStr(textSize, textColor, textfont, buffer1.toString());
                                buffer.append(htmlStr);
                            }
                            buffer1 = new StringBuffer();
                            buffer1.append(textFont.getCharData());
                            textSize = textFont.getTextSize();
                            // The kept colour is the result of Utils.SignedToUnsigned, and this
                            // converted number is what is written into the tag.
                            textColor = Utils.SignedToUnsigned(textFont.getTextColor());
                            textfont = textFont.getTextFont();
                        }
                    } else if (textFont.getCharType().equals("img")) {
                        // The text run open before the picture is written out first.
                        if (buffer1 != null) {
                            buffer.append(getHtmlStr(textSize, textColor, textfont, buffer1.toString()));
                            buffer1 = null;
                            textSize = textColor = textfont = 0;
                        }
                        String html;
                        // true writes a plain img tag with the picture path; false writes the
                        // imageurl tag used in saved files.
                        if (isImport) {
                            html = "<img src=\"" + textFont.getPicPath() + "\"/>";
                        } else {
                            html = "<imageurl src=\"" + textFont.getPicPath() + "\">" + textFont.getCharData() + "</imageurl>";

                        }
                        buffer.append(html);
                    }
                }
            }
            // The last text run is written out after the loop. If the final entry is an image, the
            // run before it was written out with the image.
            if (textFont != null) {
                if (textFont.getCharType().equals("text")) {
                    String htmlStr = getHtmlStr(textSize, textColor, textfont, buffer1.toString());
                    buffer.append(htmlStr);
                } else if (textFont.getCharType().equals("img")) {
                }
            }
            buffer.append("</FontConfig>");
        }

        return buffer.toString();
    }

    /**
     * 返回一个字符串结果
     */
    private String getHtmlStr(int textSize, int textColor, int textFont, String inputStr) {
        // Wraps one run in a font tag with the colour number and font index as attributes, and a
        // small, middle or big tag chosen by matching the three sizes in ApplicationResources.
        // Example: size equal to middleTextSize, colour 255, font 1 and "hi" give <font
        // color="255" face="1"><middle>hi</middle></font>.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<font " + "color=\"" + textColor + "\" " + "face=\"" + textFont + "\">");
        // A size equal to none of the three adds only the opening font tag.
        if (ApplicationResources.smallTextSize == textSize) {
            buffer.append("<small>" + inputStr + "</small></font>");
        } else if (ApplicationResources.middleTextSize == textSize) {
            buffer.append("<middle>" + inputStr + "</middle></font>");
        } else if (ApplicationResources.bigTextSize == textSize) {
            buffer.append("<big>" + inputStr + "</big></font>");
        }
        return buffer.toString();
    }

    /**
     * Reloads the recordings from the given table and shows the icon for their count. No
     * recordings hide the icon and close the popup; with no current classify only the icon is
     * hidden.
     */
    private List<Record> showRecordImages(String recordTable) {
        if (ApplicationResources.getInstance().getCurClassify() != null) {
            mRecordList = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(recordTable);
            Log.i(TAG, "gCurRecordList length = " + mRecordList.size());
            if (mRecordList.size() > 0) {
                if (recordImage.getVisibility() != View.VISIBLE) {
                    recordImage.setVisibility(View.VISIBLE);
                }
                recordImage.setImageResource(getRecordImageResoure(mRecordList.size()));
            } else {
                recordImage.setVisibility(View.GONE);
                popupWindowHide();
            }
        } else {
            recordImage.setVisibility(View.GONE);
        }
        return mRecordList;
    }

    /**
     * Makes sure the note has a classify row and a per-note record table, and sets
     * gCurPageRecordTableName. An "old_flag" note needs a current classify, because the else
     * branch reads its id.
     */
    private void addClassData() {
        String mContext = textEdit.getText().toString();
        if (mContext.length() > 10) {
            mContext = mContext.substring(0, 10);
        }
        Classify gCurClassify = ApplicationResources.getInstance().getCurClassify();
        Log.i(TAG, "gCurIntentFlag = " + gCurIntentFlag + ", gCurPageRecordTableName = " + gCurPageRecordTableName);
        if (gCurIntentFlag.equals("new_flag") && gCurClassify == null) {
            String classTableName = ApplicationResources.getInstance().getCurClassType().getClassTableName();
            // A classify row already made for this input row and child file name is reused, so
            // repeated saves do not insert duplicates.
            Classify penClassify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(classTableName, "input_id=? AND child_file_name=?", new String[]{String
                    .valueOf(ApplicationResources.getInstance().getCurInputData().getId()), ApplicationResources.getInstance().getCurInputData().getChildFileName()});
            // A new row gets input type 2, the 10-character preview, the input id, the book's
            // customer id, the child file name as both file and point table name, and offline flag
            // 0. It is read back to get its id.
            if (penClassify == null) {
                penClassify = new Classify();
                penClassify.setInputType(2);//笔数据
                penClassify.setContext(mContext);
                penClassify.setInputID(ApplicationResources.getInstance().getCurInputData().getId());
                penClassify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
                penClassify.setChildFileName(ApplicationResources.getInstance().getCurInputData().getChildFileName());
                penClassify.setPointTableName(ApplicationResources.getInstance().getCurInputData().getChildFileName());
                penClassify.setOffLineFlag(0);
                ApplicationResources.myDataBaseSQliteService.InsertClassify(classTableName, penClassify);
                penClassify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(classTableName, "input_id=? AND child_file_name=?", new String[]{String
                        .valueOf(ApplicationResources.getInstance().getCurInputData().getId()), ApplicationResources.getInstance().getCurInputData().getChildFileName
                        ()});
                Log.i(TAG, "new gCurClassify = " + penClassify.toString());
            } else {
                Log.i(TAG, "old gCurClassify = " + penClassify.toString());
            }
            gCurPageRecordTableName = Constants.getPageClassTableName(ApplicationResources.getInstance().getCurClassType().getId(), penClassify.getId());

            // The record table is created and its name is stored in the classify row's
            // record_table column; the row is read again and made current.
            ApplicationResources.myDataBaseSQliteService.createTable(Constants.getCreateRecordTableString(gCurPageRecordTableName));
            ContentValues cv = new ContentValues();
            cv.put("record_table", gCurPageRecordTableName);
            ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(classTableName, penClassify.getId(), cv);
            penClassify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(classTableName, "id=?", new String[]{String.valueOf(penClassify.getId())});
            ApplicationResources.getInstance().setCurClassify(penClassify);
            Log.i(TAG, "upDateClassify = " + ApplicationResources.getInstance().getCurClassify().toString());
        } else {
            gCurPageRecordTableName = Constants.getPageClassTableName(ApplicationResources.getInstance().getCurClassType().getId(), gCurClassify.getId());
            Log.i(TAG, "===================oldFlag gCurPageRecordTableName = " + gCurPageRecordTableName);
        }
    }

    /**
     * Maps a recording count to the icon: 1 to 5 each have their own icon, more than 5 use one
     * shared icon, and 0 gives -1. Callers pass only counts above zero.
     */
    private int getRecordImageResoure(int number) {
        int resoure;
        if (number == 0) {
            resoure = -1;
        } else {
            switch (number) {
                case 1:
                    resoure = R.mipmap.xinxi1;
                    break;
                case 2:
                    resoure = R.mipmap.xinxi2;
                    break;
                case 3:
                    resoure = R.mipmap.xinxi3;
                    break;
                case 4:
                    resoure = R.mipmap.xinxi4;
                    break;
                case 5:
                    resoure = R.mipmap.xinxi5;
                    break;
                default: // 5以上都显示该图标
                    resoure = R.mipmap.xinxi_gengduo;
                    break;
            }
        }

        return resoure;
    }

    /**
     * 添加输入数据到表
     *
     * @param defaultChildName
     * @param defaultMainName
     * @param defaultContext
     */
    private InputData addInputToTable(String defaultChildName, String defaultMainName, String defaultContext) {
        // Inserts an input row with a preview of at most 10 characters and returns the last input
        // row read back.
        String s = defaultContext;
        if (defaultContext.length() > 10) {
            s = defaultContext.substring(0, 10);
        }
        InputData inputData = ApplicationResources.myDataBaseSQliteService.initInputData(defaultChildName, defaultMainName, s);
        ApplicationResources.myDataBaseSQliteService.InsertInputDataToTable(inputData);
        inputData = ApplicationResources.myDataBaseSQliteService.getLastInputData();
        Log.i(TAG, "inputData = " + inputData.toString());
        return inputData;
    }

    /**
     * 需要input_id
     */
    private void addScheduleToTable(InputData inputData, Classify c, String content) {
        // "&nbsp;" is turned into spaces before the 10-character cut, so each one counts as one
        // character.
        content = content.replaceAll("&nbsp;", " ");
        if (content.length() > 10) {
            content = content.substring(0, 10);
        }
        Schedule mSchedule = new Schedule();
        // The schedule row takes the classify row's id as its own.
        mSchedule.setId(c.getId());
        mSchedule.setInputType(2);
        mSchedule.setInputId(inputData.getId());
        // removeTextFont also edits textFontList. Content with no "<font" tag leaves its search
        // text empty, so nothing is removed.
        removeTextFont(content);
        // The preview goes through XmlParser and Html.fromHtml, and the plain text result is
        // stored.
        mSchedule.setContext(Html.fromHtml(XmlParser.getXmlString(content)).toString());
        mSchedule.setChildFileName(inputData.getChildFileName());
        mSchedule.setMainFileName(inputData.getMainFileName());
        ApplicationResources.myDataBaseSQliteService.InsertScheduleToTable(mSchedule);
    }

    /**
     * 添加分类表数据
     */
    private Classify addClassifyToTable(InputData inputData, String content) {
        // Inserts a classify row into the class table for customer id 2 and reads it back by input
        // id and child file name to get its id.
        content = content.replaceAll("&nbsp;", " ");
        String s = content;
        if (content.length() > 10) {
            s = content.substring(0, 10);
        }
        Classify classify = new Classify();
        classify.setInputType(2);
        classify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
        classify.setInputID(inputData.getId());
        classify.setContext(s);
        classify.setChildFileName(inputData.getChildFileName());
        classify.setOffLineFlag(0);
        ApplicationResources.myDataBaseSQliteService.InsertClassify(Constants.getClassTableName(Constants.getCustomerId(2)), classify);
        return ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(Constants.getClassTableName(Constants.getCustomerId(2)), "input_id=? AND child_file_name=?",
                new String[]{String.valueOf(inputData.getId()), inputData.getChildFileName()});
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisConnected() {
    }

    @Override
    public void onServiceDiscovered() {
    }

    /**
     * Built with no looper argument, so it runs on the thread that created the fragment;
     * onCallBack sends its UI work here as messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0x123 stops a running recording because of a pen dot: the warning dialog
            // becomes STOP, the next stop saves without the dialog, and the main activity returns
            // to its recording layout.
            if (msg.what == 0x123) {
                //do stop reord
                mDialogType = DialogType.STOP;
                isShowRecordCustomDialog = false;
                //返回主页面的录音界面
                mFragmentCallBack.getMainActivity().setLayoutVisible(true, true, false);
                mFragmentCallBack.getMainActivity().setDefaultBottomFragment("enabled");
                ApplicationResources.gCurFuntion = "back";
            } else if (msg.what == 0x1234) {
                // Message 0x1234 closes the recording popup and every record dialog.
                popupWindowHide();
                if (mAudioEditDialog != null && mAudioEditDialog.isShowing()) {
                    mAudioEditDialog.dismiss();
                }
                if (recordRenameCustomDialog != null && recordRenameCustomDialog.isShowing()) {
                    recordRenameCustomDialog.dismiss();
                }

                if (textDeleteWarningDialog != null && textDeleteWarningDialog.isShowing()) {
                    textDeleteWarningDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onCallBack(Dot dot) {
        pageNO = dot.PageID;
        bookID = dot.BookID;
        Log.i(TAG, "================ pageNO = " + pageNO + ", isIntentToOidActivity = " + isIntentToOidActivity);
        // A dot with page -1, or one that arrives after a dot has already started closing, is
        // ignored.
        if (pageNO != -1 && !isIntentToOidActivity) {
            Log.i(TAG, "================ TextFragment onCallBack ================");
            // The close message is sent before the stop message, so popups and dialogs are closed
            // before the recording layout comes back.
            handler.sendEmptyMessage(0x1234);
            if (ApplicationResources.isRecordRunning) {
                handler.sendEmptyMessage(0x123);
            } else {
                // Without a recording, the activity is finished and isPenWrite makes onPause open
                // the edit screen for this dot.
                isIntentToOidActivity = true;
                isPenWrite = true;
                getActivity().finish();
            }
        }
    }
    public boolean isPenWrite = false;

    /**
     * Takes no parameters, so it does not clash with Fragment.getString(int) used elsewhere in the
     * class.
     */
    public String getString() {
        return "<middle>";
    }

    /**
     * Gathers the inner text of every font run, then removes the entry after each double space and
     * moves later entries back by one. Example: runs holding "a  b" give index 1 and remove entry
     * 2. "a   b" gives indexes 1 and 2 and removes entries 2 and 3.
     */
    private void removeTextFont(String gTextStr) {

        int startIndex = gTextStr.indexOf("<font");

        String targetStr = "";
        while (startIndex != -1) {
            // The run from "<font" to its "</font" is tested for "middle", then "small", then
            // "big", and the inner text of the first match is added.
            if (gTextStr.substring(startIndex, gTextStr.indexOf("</font", startIndex)).contains("middle")) {
                int start = gTextStr.indexOf("<middle>", startIndex);
                int end = gTextStr.indexOf("</middle>", startIndex);
                targetStr += gTextStr.substring(start + 8, end);

                // The next run is searched from just past the current "<font".
                startIndex = gTextStr.indexOf("<font", startIndex + 1);
            } else if (gTextStr.substring(startIndex, gTextStr.indexOf("</font", startIndex)).contains("small")) {
                int start = gTextStr.indexOf("<small>", startIndex);
                int end = gTextStr.indexOf("</small>", startIndex);
                targetStr += gTextStr.substring(start + 7, end);
                startIndex = gTextStr.indexOf("<font", startIndex + 1);
            } else if (gTextStr.substring(startIndex, gTextStr.indexOf("</font", startIndex)).contains("big")) {
                int start = gTextStr.indexOf("<big>", startIndex);
                int end = gTextStr.indexOf("</big>", startIndex);
                targetStr += gTextStr.substring(start + 5, end);
                startIndex = gTextStr.indexOf("<font", startIndex + 1);
            }
        }
        Log.i(TAG, "substring:" + targetStr);
        int index = targetStr.indexOf("  ");
        Log.i(TAG, "index:" + index);
        List<Integer> delList = new ArrayList<>();
        // Collection stops when the list has no entry at index + 1.
        while (index != -1 && textFontList.size() > index + 1) {
            delList.add(index + 1);
            if (index + 2 <= targetStr.length()) {
                index = targetStr.indexOf("  ", index + 1);
                Log.i(TAG, "index:" + index);
            }

        }
        // Removing from the highest index down keeps the lower indexes still to be removed valid.
        for (int i = delList.size() - 1; i >= 0; i--) {
            textFontList.remove((int) delList.get(i));
            for (int j = delList.get(i); j < textFontList.size(); j++) {
                TextFont textFont = textFontList.get(j);
                // Later entries are moved back by one rather than renumbered from their index, so
                // they stay matched to the index only if they matched before.
                textFont.setStart(textFont.getStart() - 1);
                textFont.setEnd(textFont.getEnd() - 1);
            }
            Log.i(TAG, "removeTextFont textFonList" + String.valueOf(delList.get(i)) + ",size:" + textFontList.size());

        }
    }
}
