/*
 * Robolectric tests for the meeting-minutes list, reached through "My", then My books, then the
 * third book row. The list holds pen notes written on the meeting template and typed notes seeded
 * by note(). The pen test writes one stroke on each of two template pages through a StandInPen. It
 * then reads back the point and record table names stored for those notes, so it can later check
 * that deleting a note drops its tables. Deletes are checked in the class table, in sqlite_master,
 * in the book's b_ table, in the input data and on disk.
 */
package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MeetingMinutesFragment;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.notebooks.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import stubs.StandInPen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingMinutesTest {

    private static String meetingTable() {
        // Class table name built from customer id 3. note(), the SQL queries and the link rows all
        // use it, so they address the same table.
        return Constants.getClassTableName(Constants.getCustomerId(3));
    }

    /** A typed meeting note as the keyboard editor leaves it: input row, text file, classify row. */
    private static String note(String text) throws Exception {
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        // A placeholder input row is inserted and then fetched as the last one to learn its
        // generated id, from which the note's file name is built. Each call therefore gets a
        // distinct name.
        dao.InsertInputDataToTable(dao.initInputData("test", "test", ""));
        InputData input = dao.getLastInputData();
        String name = Constants.getInputFileName(Constants.getCustomerId(input.getId()));
        ContentValues cv = new ContentValues();
        cv.put("child_file_name", name);
        cv.put("main_file_name", name);
        cv.put("input_context", text);
        // The file names and the text are written onto that row by its id.
        dao.upDataInputData(cv, "id=?", new String[]{String.valueOf(input.getId())});
        new File(Constants.getInputFilePath()).mkdirs();
        // The text file is named after the note with a .txt suffix, which is what the mail and
        // delete assertions look for.
        FileHelper.writeTextFile(new File(Constants.getInputFilePath(), name + ".txt"), text);
        Classify classify = new Classify();
        classify.setInputType(2);
        // The classify row belongs to the current book's customer id and uses the note name as
        // both child file name and point table name.
        classify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
        classify.setInputID(input.getId());
        classify.setChildFileName(name);
        classify.setPointTableName(name);
        classify.setContext(text);
        dao.InsertClassify(meetingTable(), classify);
        return name;
    }

    /** From the start: "My" page -> My books -> the row showing "Meeting minutes". */
    private static Activity meetings(Activity main) throws Exception {
        Activity books = Screens.my(main, "my_own_my_book").get();
        View row = AppDriver.row(books, "my_books_recycler_view", 2);
        // The title is checked before clicking, so a change in the order of the books fails here
        // rather than opening a different list.
        assertEquals(books.getString(R.string.meeting_minutes), Screens.text(row.findViewById(R.id.books_title_textView_id)));
        row.performClick();
        Activity list = AppDriver.follow(books);
        // The fragment global shows which screen the followed activity is hosting.
        assertTrue(ApplicationResources.gCurFragment instanceof MeetingMinutesFragment);
        return list;
    }

    /** Pen notes on the meeting template and a typed one listed, one opened, one e-mailed, two deleted at once. */
    @Test
    public void listOpenMailAndDeleteMeetingNotes() throws Exception {
        ApplicationResources.isBluetoothConnected = false;
        StandInPen pen = StandInPen.install(AppDriver.phone());
        ApplicationResources.lastConnectBlt = StandInPen.MAC;
        MainActivity main = AppDriver.loginToMain();
        AppDriver.idle(1500);
        // Done before any send, so a mail intent can resolve to AppDriver.MAIL_PACKAGE, as
        // asserted later.
        AppDriver.mailApp();
        AppDriver.tap(main, "fragment_bottom_template");
        Home.pick(main, main.getString(R.string.brainstorming));
        Home.pick(main, main.getString(R.string.meeting_minutes));
        // Each pass opens an editor from the template image, writes one two-point stroke on that
        // page and tears the editor down before the next pass. The two passes leave two pen notes.
        for (int page = 2; page <= 3; page++) {
            AppDriver.view(main, "template_image_view").performClick();
            ActivityController<? extends Activity> editor = AppDriver.next(main);
            pen.writeStroke(0, page, new float[][]{{20, 20}, {40, 30}});
            AppDriver.idle(100);
            editor.pause().stop().destroy();
        }
        // Ordered by id, index 0 belongs to the page-2 note and index 1 to the page-3 note. The
        // delete at the end relies on this order.
        List<String> tables = AppDriver.column("select point_table_name from " + meetingTable() + " where type=1 order by id");
        List<String> records = AppDriver.column("select record_table from " + meetingTable() + " where type=1 order by id");
        String budget = note("Budget review");
        Activity list = meetings(main);
        // Two pen notes and the typed note give three rows, with the typed note last at index 2.
        assertEquals(3, ((RecyclerView) AppDriver.view(list, "meeting_minutes_recyclerView")).getAdapter().getItemCount());
        assertEquals("Budget review", Screens.text(AppDriver.row(list, "meeting_minutes_recyclerView", 2).findViewById(R.id.meeting_content_id)));

        // Opening a pen note starts SmartPenEnterActivity with the "old_flag" extra and loads its
        // points. The loaded point count must equal the row count of that note's point table.
        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performClick();
        ActivityController<? extends Activity> editor = AppDriver.next(list);
        assertTrue(editor.get() instanceof SmartPenEnterActivity);
        assertEquals("old_flag", editor.get().getIntent().getStringExtra("intent_flag"));
        assertTrue(ApplicationResources.gCurPointCount > 0);
        assertEquals(AppDriver.column("select count(*) from " + tables.get(0)).get(0), String.valueOf(ApplicationResources.gCurPointCount));
        editor.pause().stop().destroy();

        // Opening the typed note starts KeyBoardEnterActivity and makes the note the current input
        // data.
        AppDriver.row(list, "meeting_minutes_recyclerView", 2).findViewById(R.id.meeting_linearLayout_id).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(KeyBoardEnterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(budget, ApplicationResources.getInstance().getCurInputData().getChildFileName());

        AppDriver.row(list, "meeting_minutes_recyclerView", 2).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        AppDriver.tap(list, "common_footer_send_email_id");
        // Picks the first entry of the app picker; the mail intent's attachment path must end in
        // the note's .txt file.
        AppDriver.pick(0);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDriver.MAIL_PACKAGE, mail.getComponent().getPackageName());
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getPath().endsWith(budget + ".txt"));

        // one pen note and the typed one, ticked together and deleted with their tables and file
        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        AppDriver.row(list, "meeting_minutes_recyclerView", 2).findViewById(R.id.meeting_linearLayout_id).performClick();
        AppDriver.tap(list, "common_footer_audio_delete");
        AppDriver.dialogTap("bt_dialog_ok");
        // Only the page-3 note is left in the class table and in the b_ table for customer id 4.
        // The deleted note's point and record tables are gone from sqlite_master.
        assertEquals(tables.subList(1, 2), AppDriver.column("select point_table_name from " + meetingTable()));
        assertEquals(Collections.emptyList(), AppDriver.column("select name from sqlite_master where name in (?,?)", tables.get(0), records.get(0)));
        assertEquals(tables.subList(1, 2), AppDriver.column("select point_table_name from b_" + Constants.getCustomerId(4)));
        assertNull(ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(budget));
        assertFalse(new File(Constants.getInputFilePath(), budget + ".txt").exists());
    }

    /**
     * Share goes through "more" to the full app list and records a share; delete with nothing
     * ticked only warns; a note still linked from share_link_table keeps its text file.
     */
    @Test
    public void shareThroughMoreAndDeleteRules() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        AppDriver.mailApp();
        // With a single typed note, it is row 0.
        String kept = note("Kick-off");
        Activity list = meetings(main);
        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        AppDriver.tap(list, "common_footer_audio_share");
        // The first pick opens "more" to show the full app list and the second picks the mail app
        // from it.
        AppDriver.pick(0);
        AppDriver.pick(0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDriver.MAIL_PACKAGE, share.getComponent().getPackageName());
        assertEquals(2, ApplicationResources.myDataBaseSQliteService.getShareFileList().get(0).getShareType());

        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        // The long press already ticked the only row, so "select all" unticks it and the delete
        // only warns.
        AppDriver.tap(list, "common_footer_audio_all");
        AppDriver.tap(list, "common_footer_audio_delete");
        assertEquals(list.getString(R.string.at_least_change_one_data), ShadowToast.getTextOfLatestToast());

        // A share_link_table row pointing at this classify row, added before deleting, so the
        // assertions check that the note's text file survives its deletion.
        Relevance link = new Relevance();
        link.setMainClassID(ApplicationResources.myDataBaseSQliteService.getClassifyList(meetingTable()).get(0).getId());
        link.setMainClassTableName(meetingTable());
        link.setChildClassTableName("share_table");
        ApplicationResources.myDataBaseSQliteService.AddRelevanceToTable(Collections.singletonList(link));
        // "Select all" ticks the row again this time, so the delete goes through to the confirm
        // dialog.
        AppDriver.tap(list, "common_footer_audio_all");
        AppDriver.tap(list, "common_footer_audio_delete");
        AppDriver.dialogTap("bt_dialog_ok");
        assertTrue(ApplicationResources.myDataBaseSQliteService.getClassifyList(meetingTable()).isEmpty());
        assertTrue(new File(Constants.getInputFilePath(), kept + ".txt").exists());
    }
}
