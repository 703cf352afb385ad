package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.ClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Strokes;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.CutFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.DeleteFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.OidFragment;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.EmailSendCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenEditorJobsTest {

    /**
     * The stroke array of the given page in book PenEditors.BOOK, taken from the service's
     * in-memory map. After an erase, a removed stroke's slot holds null and the array is not
     * compacted.
     */
    private static Strokes[] strokes(int page) {
        return ApplicationResources.getService().strokesHashMap.get(PenEditors.BOOK)[page];
    }

    /**
     * Number of strokes the service has counted for the page, so strokeCount(page) - 1 indexes the
     * stroke written last.
     */
    private static int strokeCount(int page) {
        return ApplicationResources.getService().strokeCountHashMap.get(PenEditors.BOOK)[page];
    }

    /** Colour and width chosen in the script-editor panel are used for the next strokes and kept. */
    @Test
    public void inkColourAndWidthAreUsedAndKept() throws Exception {
        SmartPenEnterActivity editor = PenEditors.open(6).get();
        // The pen icon shows the script-editor panel, which is asserted visible before a colour is
        // picked from it.
        AppDriver.tap(editor, "pen_editor_icon_id");
        assertEquals(View.VISIBLE, AppDriver.view(editor, "script_editor_layout").getVisibility());
        // red_color_id is expected to give the colour of R.color.colorCircle2, the value the
        // stroke is checked against below.
        AppDriver.tap(editor, "red_color_id");
        ((SeekBar) AppDriver.view(editor, "setting_view_bright_seekbar")).setProgress(3);
        // The panel is left before writing, and the stroke written next is the one that must carry
        // the chosen colour and width.
        AppDriver.tap(editor, "editor_back_image_layout");
        PenEditors.write(6, 30, 30, 40, 40);
        Strokes stroke = strokes(6)[strokeCount(6) - 1];
        assertEquals(editor.getResources().getColor(R.color.colorCircle2), stroke.getStroke_color());
        // Seek-bar progress 3 is expected to come out as a stroke width of 18.
        assertEquals(18, stroke.getStroke_width());
        // what ApplicationResources.onCreate reads at the next start
        assertEquals(String.valueOf(R.color.colorCircle2), Constants.getData(editor, "gColor", ""));
        // The colour is kept as its resource id turned into a string, while the width is kept as
        // the number itself, "18".
        assertEquals("18", Constants.getData(editor, "gWidth", ""));
    }

    /** Replay of the page's handwriting: play, seek, runs to the end. */
    @Test
    public void replayPlaysSeeksAndEnds() throws Exception {
        SmartPenEnterActivity editor = PenEditors.open(7).get();
        PenEditors.write(7, 30, 30, 35, 30);
        PenEditors.write(7, 30, 40, 35, 40);
        // gCurPointCount after the two strokes is the number of replay steps, and the seek bar's
        // maximum must equal it.
        int points = ApplicationResources.gCurPointCount;
        AppDriver.tap(editor, "replay_icon_id");
        SeekBar bar = AppDriver.view(editor, "seekBar");
        assertEquals(points, bar.getMax());
        // The listener is called directly in the order a drag produces: start tracking, progress
        // to 5, stop tracking.
        editor.mSeekBarChangeListener.onStartTrackingTouch(bar);
        editor.mSeekBarChangeListener.onProgressChanged(bar, 5, true);
        editor.mSeekBarChangeListener.onStopTrackingTouch(bar);
        AppDriver.tap(editor, "play_btn_id");
        assertTrue(editor.isRunning);
        // Just after play from position 5, progress reads 6, one step past the seek position.
        assertEquals(6, bar.getProgress());
        // Idles the main looper for 40 ms per point, which covers every remaining point at the 1x
        // step of 40 ms that the speed test lists.
        ShadowLooper.idleMainLooper(points * 40L, TimeUnit.MILLISECONDS);
        assertFalse(editor.isRunning);
        assertFalse(editor.isShowPause);
        // At the end, both the running flag and the pause flag are cleared and progress rests on
        // the maximum.
        assertEquals(points, bar.getProgress());
    }

    /** The eraser's frame removes the strokes inside it from the page and its point table. */
    @Test
    public void eraserRemovesStrokesInsideTheFrame() throws Exception {
        SmartPenEnterActivity editor = PenEditors.open(8).get();
        // The first stroke spans x 30..40 near the tap point; the second, at x 100..110, lies
        // outside the frame and must survive.
        PenEditors.write(8, 30, 30, 40, 30);
        PenEditors.write(8, 100, 150, 110, 150);
        String pointTable = ApplicationResources.gCurPointTableName;
        AppDriver.tap(editor, "eraser_tool_icon_id");
        // The page canvas is the first child of oid_canvas_layout, and it is what receives the
        // touch events.
        View canvas = ((ViewGroup) AppDriver.view(editor, "oid_canvas_layout")).getChildAt(0);
        // a tap just above-left of the first stroke: the frame (50 x 20 px) opens there, around it
        float[] at = PenEditors.toScreen(28, 26);
        // A down and an up at the same point with nothing between them form a tap, which opens the
        // eraser frame.
        touch(canvas, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(canvas, MotionEvent.ACTION_UP, at[0], at[1]);
        // The switch of the page area to DeleteFragment happens later, so the test waits for it
        // for up to 2 s.
        AppDriver.waitFor(() -> PenEditors.page(editor) instanceof DeleteFragment, 2000);
        DeleteFragment eraser = (DeleteFragment) PenEditors.page(editor);
        PenEditors.drawn(AppDriver.view(editor, "cropimage"));  // the frame is placed when first drawn
        // wipe_btn sits in the eraser fragment's private popup, which is reached by reflection.
        PenEditors.tapIn(PenEditors.field(eraser, "popupWindow"), "wipe_btn");
        AppDriver.waitFor(() -> PenEditors.page(editor) instanceof OidFragment, 2000);
        // The point rows are deleted later; the test waits until a single stroke id is left in the
        // table.
        AppDriver.waitFor(() -> PenEditors.count("SELECT count(DISTINCT stroke_id) FROM " + pointTable) == 1, 5000);
        // The value 90 lies between the x ranges of the two strokes, so no row with x below it may
        // remain.
        assertEquals(0, PenEditors.count("SELECT count(*) FROM " + pointTable + " WHERE x_value < 90"));
        // The erased first stroke leaves a null slot, and the second stroke keeps index 1.
        assertEquals(null, strokes(8)[0]);
        assertNotNull(strokes(8)[1]);
    }

    /**
     * Sends one touch event to a view, with down time and event time both set to now and meta
     * state 0. It recycles the event, then runs the main looper so that handlers posted by the
     * touch run before the next step.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Audio recorded while writing gets its rows, the strokes carry it, and a tap on them plays it back. */
    @Test
    public void recordingWhileWritingIsSavedAndPlaysBack() throws Exception {
        // Marks external storage as mounted before recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SmartPenEnterActivity editor = PenEditors.open(9).get();
        AppDriver.tap(editor, "record_icon_id");
        // startLay_id both starts the recording here and stops it further down.
        AppDriver.tap(editor, "startLay_id");
        assertTrue(ApplicationResources.isRecordStart);
        PenEditors.write(9, 30, 30, 40, 30);
        // Sleeps for real time and also idles the looper for the same 1.2 s, so both clocks move
        // forward while recording.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        AppDriver.tap(editor, "startLay_id");
        String pointTable = ApplicationResources.gCurPointTableName;
        // The record table is named by the current classify row.
        String recordTable = ApplicationResources.getInstance().getCurClassify().getRecordTableName();
        assertEquals(1, PenEditors.count("SELECT count(*) FROM " + recordTable));
        // count returns the first column of the first row, so this yields the id of the single
        // record row, turned into a string for use as a query argument.
        String saved = String.valueOf(PenEditors.count("SELECT id FROM " + recordTable));
        // Stamping the point rows with the record id happens later; the test waits until at least
        // one row carries it.
        AppDriver.waitFor(() -> PenEditors.count("SELECT count(*) FROM " + pointTable + " WHERE record_id=?", saved) > 0, 5000);
        String fileName = AppDriver.column("SELECT record_file_name FROM record_table WHERE id=?", saved).get(0);
        // The file name must begin with Constants.getCustomerId of the record id, followed by an
        // underscore.
        assertTrue(fileName, fileName.startsWith(Constants.getCustomerId(Integer.parseInt(saved)) + "_"));

        // a tap on the stroke puts its recording on the editor's record bar, which plays it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.getRecordFilePath() + "/" + fileName + ".amr"),
                new ShadowMediaPlayer.MediaInfo(2500, 0));
        View canvas = ((ViewGroup) AppDriver.view(editor, "oid_canvas_layout")).getChildAt(0);
        // Pen point (35, 30) lies on the stroke written from x 30 to 40, so a tap there hits it.
        float[] at = PenEditors.toScreen(35, 30);
        touch(canvas, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(canvas, MotionEvent.ACTION_UP, at[0], at[1]);
        TextView label = AppDriver.view(editor, "id_start_text_id");  // RecordBottomFragment's, in play mode
        assertEquals(editor.getString(R.string.play), label.getText().toString());
        // Tapping start switches the bar to playing, and the label changes to the stop text.
        AppDriver.tap(editor, "startLay_id");
        assertEquals(editor.getString(R.string.stop), label.getText().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After 1.5 s of the 2500 ms clip, the time label shows whole seconds: 00:00:01.
        assertEquals("00:00:01", ((TextView) AppDriver.view(editor, "id_time_text")).getText().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After 3 s in total, the 2500 ms clip is past its end and the label is back to play.
        assertEquals(editor.getString(R.string.play), label.getText().toString());
    }

    /** A gallery picture is placed on the page; cancel drops it, confirm draws it into the page. */
    @Test
    public void pictureFromGalleryIsPlacedAndConfirmed() throws Exception {
        SmartPenEnterActivity editor = PenEditors.open(10).get();
        PenEditors.write(10, 30, 30, 40, 30);
        String pageTable = ApplicationResources.gCurPageTableName;
        // The page row's background is read as hex through the column name page_backgroung as the
        // schema spells it, so before and after can be compared as strings.
        int pageId = ApplicationResources.getInstance().getCurPage().getId();
        String background = "SELECT hex(page_backgroung) FROM " + pageTable + " WHERE id=" + pageId;
        String before = AppDriver.column(background).get(0);
        // A content URI served by the shadow content resolver with a 40 x 30 solid red PNG,
        // standing for the picture chosen in the gallery.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()));

        // Two rounds: the first cancels and the second confirms. The background is stored after
        // each.
        String[] backgrounds = new String[2];
        String[] answers = {"cancel_btn_id", "ensure_btn_id"};
        for (int i = 0; i < answers.length; i++) {
            AppDriver.tap(editor, "enter_picture_icon_id");
            ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_content);
            // The second item of the picker dialog is the gallery; it starts an ACTION_PICK for
            // result.
            items.getChildAt(1).performClick();  // gallery
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The pick is answered with RESULT_OK and the picture's URI, as the gallery would
            // answer.
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            ShadowLooper.idleMainLooper();
            // While the picture is placed, the cancel and confirm bar is visible.
            assertEquals(View.VISIBLE, AppDriver.view(editor, "btn_linearLayout_id").getVisibility());
            AppDriver.tap(editor, answers[i]);
            backgrounds[i] = AppDriver.column(background).get(0);
        }
        // Cancelling leaves the stored background as it was. Confirming changes it to a value that
        // is not null.
        assertEquals(before, backgrounds[0]);
        assertNotNull(backgrounds[1]);
        assertFalse(before.equals(backgrounds[1]));
        assertEquals("back", ApplicationResources.gCurFuntion);
    }

    /** A cropped region of the page becomes a to-do; finishing opens the to-do list. */
    @Test
    public void croppedRegionBecomesToDo() throws Exception {
        SmartPenEnterActivity editor = PenEditors.open(11).get();
        PenEditors.write(11, 30, 30, 40, 30);
        String pointTable = ApplicationResources.gCurPointTableName;
        // The to-do table is the class table for Constants.getCustomerId(2).
        String todoTable = Constants.getClassTableName(Constants.getCustomerId(2));
        // Rows for this point table are counted first, so the check is on an increase of exactly
        // one.
        int before = PenEditors.count("SELECT count(*) FROM " + todoTable + " WHERE point_table_name=?", pointTable);
        AppDriver.tap(editor, "three_point_icon_id");
        PenEditors.tapIn(PenEditors.field(editor, "popupWindow"), "add_todo_layout_id");
        // Add to-do in the three-point menu puts CutFragment in the page area.
        assertTrue(PenEditors.page(editor) instanceof CutFragment);
        // As in the eraser test, the crop view must be drawn once so its frame is placed before
        // the end button is used.
        PenEditors.drawn(AppDriver.view(editor, "cropimage"));
        PenEditors.tapIn(PenEditors.field(PenEditors.page(editor), "popupWindow"), "id_end_btn");
        assertEquals(before + 1, PenEditors.count("SELECT count(*) FROM " + todoTable + " WHERE point_table_name=?", pointTable));
        // max(id) is taken as the row just added, and its shot_cut must be set.
        int id = PenEditors.count("SELECT max(id) FROM " + todoTable);
        assertEquals(1, PenEditors.count("SELECT count(*) FROM table_name WHERE id=? AND shot_cut IS NOT NULL", String.valueOf(id)));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), next.getComponent().getClassName());
        // Finishing starts BaseFragmentActivity with tag UpcomingEventsFragment.
        assertEquals("UpcomingEventsFragment", next.getStringExtra("tag"));
    }

    /** The bottom bar e-mails the page to the mail app and files it into a folder. */
    @Test
    public void pageIsEmailedAndFiled() throws Exception {
        // Sets up the mail app whose activity, AppDriver.MAIL_ACTIVITY, the send intent must
        // target.
        AppDriver.mailApp();
        Users user = new Users();
        user.setEmail("writer@example.org");
        // The current user is given an e-mail address before the page is sent.
        ApplicationResources.gCurUser = user;
        // the media store keeps what the app writes for the mail app (Robolectric has no media provider)
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Bytes the app writes to the first media-store image URI end up in stored, which lets the
        // test check that the page image was written.
        Uri firstImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(firstImage, () -> stored);

        SmartPenEnterActivity editor = PenEditors.open(12).get();
        PenEditors.write(12, 30, 30, 40, 30);
        AppDriver.tap(editor, "send_email_id");
        // the user picks the mail app in the send popup
        EmailSendCallBack pick = PenEditors.staticField(EmailShareCommon.class, "mEmailSendCallBack");
        pick.onSelectCallBack(0);
        Intent mailed = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mailed.getAction());
        assertEquals(AppDriver.MAIL_ACTIVITY, mailed.getComponent().getClassName());
        // The intent carries the media-store URI as its stream, and bytes were written there.
        assertEquals(firstImage, mailed.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);

        // AppDriver.tap returns the activity the tap started, here the folder screen.
        Activity folders = AppDriver.tap(editor, "classify_id");
        assertTrue(String.valueOf(folders), folders instanceof ClassifyActivity);
        // The folder screen is opened with intent_flag class_flag and a relevance_flag extra that
        // is not null.
        assertEquals("class_flag", folders.getIntent().getStringExtra("intent_flag"));
        assertNotNull(folders.getIntent().getSerializableExtra("relevance_flag"));
    }
}
