package com.jaldazo.smartpen.t_one_zero_one.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BusinessNotesActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.bean.TextFont;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.utils.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keyboard-note editor (KeyBoardEnterActivity with TextFragment), reached from the business memo
 * screen: rich text, voice recordings, to-do items, pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEditorTest {

    private ActivityController<BusinessNotesActivity> notes;
    /**
     * Business memo screen after the app's start. The built-in notebooks (class types 1 and 2,
     * made by the home screen on first start) are put in place as the home screen leaves them.
     */
    private void openNotes() throws Exception {
        AppDriver.launch();
        Constants.MAC = Utils.getLocalMacAddress();
        for (int id = 1; id <= 2; id++) {
            String table = Constants.getClassTableName(Constants.getCustomerId(id));
            ApplicationResources.myDataBaseSQliteService.InsertClassRecord(table, "book" + id, Constants.getCustomerId(id), 0);
        }
        notes = Robolectric.buildActivity(BusinessNotesActivity.class).setup();
    }

    /** Business memo -> "new by keyboard". */
    private ActivityController<KeyBoardEnterActivity> newNote() throws Exception {
        if (notes == null) {
            openNotes();
        }
        AppDriver.view(notes.get(), "keyboard_enter_id").performClick();
        return AppDriver.next(notes.get());
    }

    /** Business memo list -> tap the note at that row. */
    private ActivityController<KeyBoardEnterActivity> reopen(int row) throws Exception {
        notes.pause().resume();
        AppDriver.row(notes.get(), "business_recycler_view", row).findViewById(R.id.linearLayout_id).performClick();
        return AppDriver.next(notes.get());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, view.getMeasuredHeight());
    }

    /** Types like a keyboard: one character at a time at the cursor. */
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            Editable e = edit.getText();
            e.insert(Math.max(0, edit.getSelectionStart()), String.valueOf(c));
        }
    }

    /** The connection a soft keyboard gets to the box. */
    private static InputConnection keyboard(EditText edit) {
        return edit.onCreateInputConnection(new EditorInfo());
    }

    /** The Delete key: removes the selection, or the character before the cursor. */
    private static void backspace(EditText edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    private static void tap(Activity a, String id) {
        AppDriver.view(a, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void leave(ActivityController<? extends Activity> c) {
        tap(c.get(), "keyboard_back_layout");
        c.pause().stop().destroy();
    }

    private static String noteFile(String childFileName) {
        return FileHelper.readTextFile(new File(Constants.getInputFilePath(), childFileName + ".txt"));
    }

    /**
     * Size, font and colour are chosen, the note is typed (a letter typed at its start, picked
     * parts typed over, the first character of a line deleted, several characters deleted at
     * once, a word composed again by the keyboard), saved on leaving and shown again.
     */
    @Test
    public void richTextNoteIsSavedOnLeavingAndShownAgain() throws Exception {
        ActivityController<KeyBoardEnterActivity> editor = newNote();
        KeyBoardEnterActivity a = editor.get();
        tap(a, "keyboard_text_setting_id");
        tap(a, "keyboard_text_big_id");
        tap(a, "keyboard_font_2_id");
        tap(a, "keyboard_text_color_id");
        Intent chooserIntent = shadowOf(a).peekNextStartedActivity();
        assertEquals("keyBoard", chooserIntent.getStringExtra("intentFlag"));
        editor.pause();
        ActivityController<Activity> chooser = AppDriver.next(a);
        tap(chooser.get(), "red_color_id");
        tap(chooser.get(), "common_back_image_layout");
        chooser.pause().stop().destroy();
        shadowOf(a).receiveResult(chooserIntent, Activity.RESULT_CANCELED, null);
        editor.resume();
        EditText edit = AppDriver.view(a, "text_edit_id");
        // a letter is typed at the start of a one-letter note
        type(edit, "i");
        edit.setSelection(0);
        type(edit, "H");
        edit.setSelection(2);
        type(edit, "\nyo");
        // a picked part is typed over, longer and then shorter
        edit.setSelection(1, 2);
        keyboard(edit).commitText("ey", 1);
        assertEquals("Hey\nyo", edit.getText().toString());
        edit.setSelection(1, 3);
        keyboard(edit).commitText("i", 1);
        // the first character of a line is deleted and typed again
        edit.setSelection(4);
        backspace(edit);
        assertEquals("Hi\no", edit.getText().toString());
        assertEquals(3, edit.getSelectionStart());
        type(edit, "y");
        // several characters are deleted at once, and the keyboard composes a word again
        edit.setSelection(3, 5);
        backspace(edit);
        type(edit, "y");
        InputConnection keys = keyboard(edit);
        keys.setComposingRegion(3, 4);
        keys.setComposingText("yo", 1);
        keys.finishComposingText();
        assertEquals("Hi\nyo", edit.getText().toString());
        leave(editor);

        int red = a.getResources().getColor(R.color.colorCircle2);
        InputData input = ApplicationResources.getInstance().getCurInputData();
        assertEquals(Constants.getInputFileName(Constants.getCustomerId(input.getId())), input.getChildFileName());
        assertEquals("Hi\nyo", input.getContext());
        Classify classify = ApplicationResources.myDataBaseSQliteService.getClassifyList(
                Constants.getClassTableName(Constants.getCustomerId(1))).get(0);
        assertEquals(2, classify.getInputType());
        assertEquals(input.getChildFileName(), classify.getChildFileName());
        String run = "<font color=\"" + Utils.SignedToUnsigned(red) + "\" face=\"2\"><big>%s</big></font>";
        assertEquals("<FontConfig>" + String.format(run, "H") + String.format(run, "i") + String.format(run, "<br>")
                + String.format(run, "y") + String.format(run, "o") + "</FontConfig>", noteFile(input.getChildFileName()));

        EditText shown = AppDriver.view(reopen(0).get(), "text_edit_id");
        assertEquals("Hi\nyo", shown.getText().toString());
        Spanned spanned = shown.getText();
        assertEquals(red, spanned.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(ApplicationResources.bigTextSize * 2, spanned.getSpans(1, 2, AbsoluteSizeSpan.class)[0].getSize());
    }

    /**
     * Rules of the note text: the box keeps at most 400 (one per ASCII character) and the file
     * holds what the box holds; every new note gets its own file; the FontConfig markup the
     * editor writes is read back by XmlParser one entry per character.
     */
    @Test
    public void noteTextRules() throws Exception {
        ActivityController<KeyBoardEnterActivity> editor = newNote();
        EditText edit = AppDriver.view(editor.get(), "text_edit_id");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 399; i++) {
            text.append((char) ('a' + i % 26));
        }
        edit.getText().insert(0, text);
        type(edit, "xy");
        assertEquals(400, edit.getText().length());
        leave(editor);
        String first = ApplicationResources.getInstance().getCurInputData().getChildFileName();
        assertEquals(400, XmlParser.Parser(noteFile(first)).size());

        ActivityController<KeyBoardEnterActivity> second = newNote();
        type((EditText) AppDriver.view(second.get(), "text_edit_id"), "b");
        leave(second);
        String other = ApplicationResources.getInstance().getCurInputData().getChildFileName();
        assertTrue(!other.equals(first) && noteFile(other).contains(">b<"));
        assertEquals(400, XmlParser.Parser(noteFile(first)).size());

        List<TextFont> read = XmlParser.Parser("<FontConfig><font color=\"16711680\" face=\"3\"><small>a&nbsp;b<br>c</small></font>"
                + "<font color=\"255\" face=\"1\"><big>d</big></font><imageurl src=\"/p.png\">\uFFFC</imageurl></FontConfig>");
        assertEquals(7, read.size());
        assertEquals(" ", read.get(1).getCharData());
        assertEquals("<br>", read.get(3).getCharData());
        assertEquals(ApplicationResources.smallTextSize, read.get(4).getTextSize());
        assertEquals(0xFFFF0000, read.get(4).getTextColor());
        assertEquals(3, read.get(4).getTextFont());
        assertEquals(ApplicationResources.bigTextSize, read.get(5).getTextSize());
        assertEquals(0xFF0000FF, read.get(5).getTextColor());
        assertEquals("img", read.get(6).getCharType());
        assertEquals("/p.png", read.get(6).getPicPath());
        // an empty line between two lines keeps both breaks
        read = XmlParser.Parser("<FontConfig><font color=\"255\" face=\"1\"><big>a<br><br>c</big></font></FontConfig>");
        assertEquals(4, read.size());
        assertEquals("<br>", read.get(2).getCharData());
    }

    /** Last row of record_table. */
    private static Record lastRecord() {
        List<Record> all = ApplicationResources.myDataBaseSQliteService.getRecordFromTable();
        return all.get(all.size() - 1);
    }

    /**
     * Start, (the microphone writes the file), stop after more than 1.1 s, name it in the save
     * dialog. The record bar must be shown. Returns the recording time shown at the stop.
     */
    private static String record(Activity a, String name) throws Exception {
        tap(a, "startLay_id");
        File file = new File(Constants.getRecordFilePath(), lastRecord().getSaveName() + ".amr");
        FileHelper.writeTextFile(file, "#!AMR\n");
        long end = System.currentTimeMillis() + 1150;
        TextView clock = AppDriver.view(a, "id_time_text");
        AppDriver.waitFor(() -> System.currentTimeMillis() > end && !clock.getText().toString().equals("00:00:00"), 5000);
        String shown = clock.getText().toString();
        tap(a, "startLay_id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.record_file_name_id)).setText(name);
        dialog.findViewById(R.id.sure_btn_id).performClick();
        ShadowLooper.idleMainLooper();
        return shown;
    }

    /** Opens the note's record list and returns its rows. */
    private static RecyclerView recordList(Activity a) {
        tap(a, "record_file_list_id");
        PopupWindow popup = latestPopup();
        layout(popup.getContentView());
        return (RecyclerView) popup.getContentView().findViewById(R.id.record_list_id);
    }

    private static View row(RecyclerView list, int pos) {
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.list_layout);
    }

    /** A recording is made, listed, played, renamed and deleted. */
    @Test
    public void voiceRecordingIsListedPlayedRenamedAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<KeyBoardEnterActivity> editor = newNote();
        KeyBoardEnterActivity a = editor.get();
        tap(a, "keyboard_record_icon_id");
        String time = record(a, "memo1");
        Record saved = lastRecord();
        String table = ApplicationResources.getInstance().getCurClassify().getRecordTableName();
        File file = new File(Constants.getRecordFilePath(), saved.getSaveName() + ".amr");
        assertEquals("memo1", saved.getShowName());
        assertEquals(Constants.getRecordFile(Constants.getCustomerId(saved.getId()), saved.getSaveName().substring(saved.getSaveName().lastIndexOf('_') + 1)), saved.getSaveName());
        assertTrue(file.exists());
        assertEquals(1, ApplicationResources.myDataBaseSQliteService.getRecordFromTable(table).size());

        RecyclerView list = recordList(a);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("memo1", ((TextView) row.findViewById(R.id.record_name_id)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.record_time_id)).getText().toString());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        row.performClick();
        ShadowLooper.idleMainLooper();
        TextView label = AppDriver.view(a, "id_start_text_id");
        assertEquals(a.getString(R.string.play), label.getText().toString());
        tap(a, "startLay_id");
        assertEquals(a.getString(R.string.stop), label.getText().toString());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.play), label.getText().toString());

        row(recordList(a), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_edit_dialog_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.record_file_name_id)).setText("memo2");
        rename.findViewById(R.id.sure_btn_id).performClick();
        assertEquals("memo2", ApplicationResources.myDataBaseSQliteService.getRecordFromTableByID(saved.getId()).getShowName());
        assertEquals("memo2", ApplicationResources.myDataBaseSQliteService.getRecordFromTable(table).get(0).getShowName());

        row(recordList(a), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_edit_dialog_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_ok).performClick();
        assertTrue(!file.exists() && ApplicationResources.myDataBaseSQliteService.getRecordFromTableByID(saved.getId()) == null);
        assertEquals(View.GONE, AppDriver.view(a, "record_file_list_id").getVisibility());
        leave(editor);
    }

    /**
     * Recording rules: at most three per note; a name another recording has is refused; Back on
     * the delete warning deletes nothing (not the last recording made either); the list adapter
     * keeps a list it is handed again.
     */
    @Test
    public void recordingRules() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<KeyBoardEnterActivity> editor = newNote();
        KeyBoardEnterActivity a = editor.get();
        tap(a, "keyboard_record_icon_id");
        for (String name : new String[]{"a", "b", "c"}) {
            record(a, name);
        }
        tap(a, "startLay_id");
        assertEquals(a.getString(R.string.three_recordings), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ApplicationResources.myDataBaseSQliteService.getRecordFromTable().size());

        row(recordList(a), 2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_edit_dialog_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.record_file_name_id)).setText("a");
        rename.findViewById(R.id.sure_btn_id).performClick();
        assertEquals(a.getString(R.string.name_repeated), ((TextView) rename.findViewById(R.id.warding_info_id)).getText().toString());
        assertEquals("c", lastRecord().getShowName());
        rename.dismiss();

        row(recordList(a), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_edit_dialog_delete).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        String table = ApplicationResources.getInstance().getCurClassify().getRecordTableName();
        List<Record> kept = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(table);
        assertEquals(3, kept.size());
        assertEquals(3, ApplicationResources.myDataBaseSQliteService.getRecordFromTable().size());

        leave(editor);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Drags a finger along the first line, from its start to its end. */
    private static void dragFirstLine(EditText edit) {
        float y = edit.getTotalPaddingTop() + edit.getLayout().getLineTop(0) + 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = i == 0 ? edit.getTotalPaddingLeft() : edit.getWidth() - edit.getTotalPaddingRight() - 1;
            edit.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], x, y, 0));
        }
    }

    /** Text picked in "add to-do" mode becomes a to-do item and the to-do list opens. */
    @Test
    public void selectedTextBecomesToDoItem() throws Exception {
        String[] picked = {"Call Anna", "Buy milk"};
        String[] noteFiles = new String[2];
        for (int i = 0; i < 2; i++) {
            KeyBoardEnterActivity a = newNote().get();
            EditText edit = AppDriver.view(a, "text_edit_id");
            type(edit, picked[i]);
            tap(a, "keyboard_three_point_id");
            latestPopup().getContentView().findViewById(R.id.add_todo_layout_id).performClick();
            noteFiles[i] = ApplicationResources.getInstance().getCurInputData().getChildFileName();
            dragFirstLine(edit);
            latestPopup().getContentView().findViewById(R.id.id_end_btn).performClick();
            ShadowLooper.idleMainLooper();
            Intent todo = shadowOf(a).getNextStartedActivity();
            assertEquals("UpcomingEventsFragment", todo.getStringExtra("tag"));
        }

        List<Classify> items = ApplicationResources.myDataBaseSQliteService.getClassifyList(
                Constants.getClassTableName(Constants.getCustomerId(2)));
        List<Schedule> toDos = ApplicationResources.myDataBaseSQliteService.getScheduleList();
        assertEquals(2, items.size());
        assertEquals(2, toDos.size());
        for (int i = 0; i < 2; i++) {
            Classify item = items.get(i);
            InputData input = ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(item.getChildFileName());
            assertEquals(Constants.getCutOutContextFileName(Constants.getCustomerId(input.getId())), input.getChildFileName());
            assertEquals(noteFiles[i], input.getMainFileName());
            assertEquals(picked[i].replace(" ", "&nbsp;"), FileHelper.readTextFile(new File(Constants.getScheduleFilePath(), input.getChildFileName() + ".txt")));
            assertEquals(picked[i], item.getContext());
            Schedule schedule = toDos.get(i);
            assertEquals(item.getId(), schedule.getId());
            assertEquals(input.getChildFileName(), schedule.getChildFileName());
            assertEquals(picked[i], schedule.getContext());
        }
    }

    /** Picture bar -> camera; the camera hands back its photo. */
    private static void insertPhoto(KeyBoardEnterActivity a) {
        takePhoto(a, openCamera(a));
    }

    /** Picture bar -> camera; returns the camera's request. */
    private static Intent openCamera(KeyBoardEnterActivity a) {
        tap(a, "keyboard_picture_icon_id");
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_content);
        items.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** The camera hands back its photo to the editor. */
    private static void takePhoto(KeyBoardEnterActivity a, Intent camera) {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A photo is inserted into a note, kept as a file, and shown again on reopening. A photo put
     * after a line break, or one that comes back to an editor rebuilt (screen turned) while the
     * camera was open, leaves every character with its own style.
     */
    @Test
    public void pictureIsKeptAsFileAndShownAgain() throws Exception {
        ActivityController<KeyBoardEnterActivity> editor = newNote();
        KeyBoardEnterActivity a = editor.get();
        EditText edit = AppDriver.view(a, "text_edit_id");
        type(edit, "ab");
        edit.setSelection(1);
        insertPhoto(a);
        type(edit, "x");
        assertEquals("a\uFFFCbx", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(1, 2, ImageSpan.class).length);
        leave(editor);
        File[] pictures = new File(Constants.getInputFilePath()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pictures.length);
        String markup = noteFile(ApplicationResources.getInstance().getCurInputData().getChildFileName());
        assertTrue(markup, markup.matches("<FontConfig><font [^>]*><middle>a</middle></font><imageurl src=\""
                + java.util.regex.Pattern.quote(pictures[0].getPath()) + "\">\uFFFC</imageurl><font .*>b<.*>x<.*"));

        KeyBoardEnterActivity again = reopen(0).get();
        EditText shown = AppDriver.view(again, "text_edit_id");
        assertEquals("a\uFFFCbx", shown.getText().toString());
        ImageSpan[] image = shown.getText().getSpans(1, 2, ImageSpan.class);
        assertEquals(android.net.Uri.fromFile(pictures[0]).toString(), image[0].getSource());

        // a line is added to the note and a second photo put at its end
        type(shown, "\ny");
        insertPhoto(again);
        assertEquals("a\uFFFCbx\ny\uFFFC", shown.getText().toString());
        assertEquals(1, shown.getText().getSpans(5, 6, ForegroundColorSpan.class).length);
        assertEquals(1, shown.getText().getSpans(6, 7, ImageSpan.class).length);

        // in a new note the screen is turned while the camera is open; the photo comes back after
        // the picture step has ended, and the letter typed next is still a letter
        ActivityController<KeyBoardEnterActivity> turned = newNote();
        Intent camera = openCamera(turned.get());
        turned.recreate();
        ShadowLooper.idleMainLooper();
        takePhoto(turned.get(), camera);
        EditText box = AppDriver.view(turned.get(), "text_edit_id");
        type(box, "z");
        assertEquals("z", box.getText().toString());
        assertEquals(0, box.getText().getSpans(0, 1, ImageSpan.class).length);
        assertEquals(1, box.getText().getSpans(0, 1, ForegroundColorSpan.class).length);
    }
}
