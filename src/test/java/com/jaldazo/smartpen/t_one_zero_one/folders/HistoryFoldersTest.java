/*
 * Robolectric tests for the history screen and its folders. Notes are made through the UI
 * (keyboard memos by withMemos, a pen note by meetingNote), and setTime rewrites their timestamps
 * in SQL to fix their order. Rows are then opened, multi-selected and deleted. Folders are
 * class_type_table rows with class_type 1, each with its own table, and copies in them are tied to
 * the memo table by share_link_table rows that link builds. Assertions read the database through
 * AppDriver.column, the note files on disk, and the intents the screens start.
 */
package com.jaldazo.smartpen.t_one_zero_one.folders;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.ChildClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.ClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.HistoryActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.notebooks.Home;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryFoldersTest {

    /** Home with business memos typed on the keyboard, the given texts in order. */
    private static MainActivity withMemos(String... texts) throws Exception {
        // Each text is one "new by keyboard" tap followed by typeNote, so the memos are stored in
        // the order given.
        MainActivity main = AppDriver.loginToMain();
        AppDriver.view(main, "home_bottom_business_memo").performClick();
        ActivityController<? extends Activity> memos = AppDriver.next(main);
        for (String text : texts) {
            AppDriver.view(memos.get(), "keyboard_enter_id").performClick();
            Home.typeNote(memos.get(), text);
        }
        // Tearing down the memo screen leaves main in front again, ready for the caller's next
        // tap.
        memos.pause().stop().destroy();
        return main;
    }

    /** A meeting note: the pen writes on the template the template tab shows. */
    private static void meetingNote(MainActivity main) throws Exception {
        // The pen strokes go through Home.write while the editor is open; afterwards the home tab
        // is reselected so callers start from the home screen.
        AppDriver.tap(main, "fragment_bottom_template");
        AppDriver.view(main, "template_image_view").performClick();
        ActivityController<? extends Activity> editor = AppDriver.next(main);
        Home.write(0, 1, 200, 200, 260, 240);
        editor.pause().stop().destroy();
        AppDriver.tap(main, "fragment_bottom_home");
    }

    private static void setTime(int classId, String text, String date, String time) {
        // With text null it restamps the type=1 row of that class table, otherwise the row whose
        // input_context equals text; date and time are bound, only the table name is joined into
        // the SQL. For example setTime(3, null, ...) restamps the meeting note.
        Home.exec("update " + Home.classTable(classId) + " set create_date=?, create_time=? where "
                + (text == null ? "type=1" : "input_context=?"),
                text == null ? new Object[]{date, time} : new Object[]{date, time, text});
    }

    private static String rowText(Activity activity, String list, int position) {
        return ((TextView) AppDriver.row(activity, list, position).findViewById(R.id.business_content_id)).getText().toString();
    }

    /** History lists every note newest on top, opens them and deletes several at once. */
    @Test
    public void historyListsNewestFirstOpensAndDeletes() throws Exception {
        MainActivity main = withMemos("Older memo", "Newer memo", "Last memo");
        meetingNote(main);
        // The older memo is stamped the evening before and the meeting note just after midnight,
        // so the order must compare date before time: positions 0 to 3 come out as Older, meeting,
        // Newer, Last.
        setTime(1, "Older memo", "2026-01-05", "23:30:00");
        setTime(3, null, "2026-01-06", "00:10:00");
        setTime(1, "Newer memo", "2026-01-06", "08:00:00");
        setTime(1, "Last memo", "2026-01-06", "09:00:00");

        AppDriver.view(main, "common_fun_text_layout_id").performClick();
        Activity history = AppDriver.next(main).get();
        assertTrue(history instanceof HistoryActivity);
        String list = "history_recyclerView";
        assertEquals("Older memo", rowText(history, list, 0));
        assertEquals("Newer memo", rowText(history, list, 2));
        assertEquals("Last memo", rowText(history, list, 3));
        // Adapter positions run oldest to newest, yet row 3 is drawn above row 0, so the newest
        // note shows on top.
        assertTrue(AppDriver.row(history, list, 3).getTop() < AppDriver.row(history, list, 0).getTop());

        // reopened at the paper scale each was written at: memos 3 (181 wide), meetings 2 (210)
        AppDriver.row(history, list, 3).findViewById(R.id.linearLayout_id).performClick();
        assertEquals(181f, ApplicationResources.A5_WIDTH, 0f);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(KeyBoardEnterActivity.class.getName(), open.getComponent().getClassName());
        // oldFlag marks an existing note being opened, and that note becomes the current input
        // data.
        assertEquals(Constants.oldFlag, open.getStringExtra("intent_flag"));
        assertEquals("Last memo", ApplicationResources.getInstance().getCurInputData().getContext());
        AppDriver.row(history, list, 1).findViewById(R.id.linearLayout_id).performClick();
        assertEquals(210f, ApplicationResources.A5_WIDTH, 0f);
        assertEquals(SmartPenEnterActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        // the older memo was copied into a folder: its text stays for the copy
        ApplicationResources.myDataBaseSQliteService.AddRelevanceToTable(
                Collections.singletonList(link(1, "class_folder", 1)));
        // The first input_table row belongs to the first memo typed, the older one; its file name
        // is kept to check the file after deleting.
        String olderText = AppDriver.column("select child_file_name from input_table order by id").get(0);
        // Deletes positions 0 and 3, the older and the last memo.
        deleteRows(history, list, 0, 3);
        assertEquals(Collections.singletonList("Newer memo"), AppDriver.column("select input_context from " + Home.classTable(1)));
        // The older memo's text file stays because the share link made above still points at it.
        assertTrue(new File(Constants.getInputFilePath(), olderText + ".txt").exists());
        assertEquals(2, AppDriver.column("select id from input_table").size());

        // a note goes with its page row, whichever book was opened last
        AppDriver.row(history, list, 1).findViewById(R.id.linearLayout_id).performClick();
        // Tapping the meeting row opens its book; the page table for customer id 4 then holds one
        // row, the meeting note's page.
        String pages = Constants.getPageTableName(Constants.getCustomerId(4));
        assertEquals(1, AppDriver.column("select id from " + pages).size());
        deleteRows(history, list, 0);
        // Deleting the meeting note empties class table 3 and also removes its row in the page
        // table.
        assertEquals(0, AppDriver.column("select id from " + Home.classTable(3)).size());
        assertEquals(0, AppDriver.column("select id from " + pages).size());
    }

    private static void deleteRows(Activity history, String list, int first, int... more) {
        // The long press starts multi-select with that row checked, plain clicks check the others,
        // then the footer delete and the dialog's OK perform the deletion.
        AppDriver.row(history, list, first).findViewById(R.id.linearLayout_id).performLongClick();
        for (int row : more) {
            AppDriver.row(history, list, row).findViewById(R.id.linearLayout_id).performClick();
        }
        AppDriver.view(history, "common_footer_delete_relative_layout").performClick();
        AppDriver.dialogTap("bt_dialog_ok");
    }

    /** Names a folder in the dialog of the screen and confirms. */
    private static void nameFolder(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_enter_newly_built_tv)).setText(name);
        // Confirms the name typed into the latest dialog.
        AppDriver.dialogTap("bt_ed_dialog_ok");
    }

    private static String tableOf(String folder) {
        // Maps a folder name to its own table; get(0) throws when no such folder exists.
        return AppDriver.column("select class_table_name from class_type_table where class_name=?", folder).get(0);
    }

    private static List<String> folders() {
        // Ordered by id, so folders come back in the order they were created.
        return AppDriver.column("select class_name from class_type_table where class_type=1 order by id");
    }

    /** Folders are created, renamed, opened and deleted from the history's folder tab. */
    @Test
    public void foldersCreateRenameOpenDelete() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        AppDriver.view(main, "common_fun_text_layout_id").performClick();
        Activity history = AppDriver.next(main).get();
        for (String name : new String[]{"Work", "Trips"}) {
            AppDriver.view(history, "history_newly_built_layout").performClick();
            nameFolder(name);
        }
        // A second folder named Work adds no row: the list still holds exactly the two names.
        AppDriver.view(history, "history_newly_built_layout").performClick();
        nameFolder("Work");
        assertEquals(Arrays.asList("Work", "Trips"), folders());
        String work = tableOf("Work");
        // Creating a folder also creates its table, found here in sqlite_master.
        assertEquals(1, AppDriver.column("select name from sqlite_master where name=?", work).size());

        String list = "history_classification_recyclerView";
        // Row 1 is Trips; after the rename it keeps its place as Holidays.
        AppDriver.row(history, list, 1).findViewById(R.id.history_Folder_layout).performLongClick();
        AppDriver.view(history, "common_footer_renaming_id").performClick();
        nameFolder("Holidays");
        assertEquals(Arrays.asList("Work", "Holidays"), folders());

        // A plain tap opens the folder for browsing and makes its table the current class type.
        AppDriver.row(history, list, 0).findViewById(R.id.history_Folder_layout).performClick();
        Activity folder = AppDriver.next(history).get();
        assertTrue(folder instanceof ChildClassifyActivity);
        assertEquals("browse_flag", folder.getIntent().getStringExtra("intent_flag"));
        assertEquals(work, ApplicationResources.getInstance().getCurClassType().getClassTableName());

        AppDriver.row(history, list, 0).findViewById(R.id.history_Folder_layout).performLongClick();
        AppDriver.view(history, "common_footer_Delete_id").performClick();
        AppDriver.dialogTap("bt_dialog_ok");
        assertEquals(Collections.singletonList("Holidays"), folders());
        // Deleting a folder removes its row and drops its table.
        assertEquals(0, AppDriver.column("select name from sqlite_master where name=?", work).size());
    }

    /** The open note is moved (copied) into a folder; there it opens, goes by mail and share, and is deleted. */
    @Test
    public void moveTheOpenNoteIntoAFolderAndUseItThere() throws Exception {
        MainActivity main = withMemos("Quarterly plan");
        AppDriver.view(main, "home_bottom_business_memo").performClick();
        Activity memos = AppDriver.next(main).get();
        AppDriver.row(memos, "business_recycler_view", 0).findViewById(R.id.linearLayout_id).performClick();
        ActivityController<? extends Activity> editor = AppDriver.next(memos);
        // From the open editor the classify button leads to the folder chooser, where a new folder
        // is made and opened.
        AppDriver.view(editor.get(), "classify_id").performClick();
        Activity classify = AppDriver.next(editor.get()).get();
        assertTrue(classify instanceof ClassifyActivity);
        AppDriver.view(classify, "history_newly_built_layout").performClick();
        nameFolder("Plans");
        AppDriver.row(classify, "history_classification_recyclerView", 0).findViewById(R.id.history_Folder_layout).performClick();
        ActivityController<? extends Activity> folder = AppDriver.next(classify);
        AppDriver.view(folder.get(), "move_down_btn_id").performClick();
        String plans = tableOf("Plans");
        // The move stores one row in the Plans table and a share link from the memo table to it.
        assertEquals(Collections.singletonList("Quarterly "), AppDriver.column("select input_context from " + plans));
        assertEquals(Collections.singletonList(Home.classTable(1) + ">" + plans),
                AppDriver.column("select main_class_table||'>'||child_class_table from share_link_table"));
        folder.pause().stop().destroy();
        // back in the editor, the note belongs to business memos again
        assertEquals(Home.classTable(1), ApplicationResources.getInstance().getCurClassType().getClassTableName());

        // inside the folder: open, e-mail, share, delete
        AppDriver.mailApp();
        AppDriver.row(classify, "history_classification_recyclerView", 0).findViewById(R.id.history_Folder_layout).performClick();
        Activity inside = AppDriver.next(classify).get();
        String list = "meeting_minutes_recyclerView";
        AppDriver.row(inside, list, 0).findViewById(R.id.linearLayout_id).performClick();
        Intent open = shadowOf(inside).getNextStartedActivity();
        assertEquals(KeyBoardEnterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Constants.oldFlag, open.getStringExtra("intent_flag"));
        for (String button : new String[]{"common_footer_audio_share", "common_footer_send_email_id"}) {
            AppDriver.row(inside, list, 0).findViewById(R.id.linearLayout_id).performLongClick();
            AppDriver.view(inside, button).performClick();
            AppDriver.pick(0);
            if (button.endsWith("share")) {
                AppDriver.pick(0);  // "more", then the mail app among all share targets
            }
            // Read from the application's shadow instead of the folder screen's.
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(sent.getAction(), sent.getAction().startsWith("android.intent.action.SEND"));
        }
        AppDriver.row(inside, list, 0).findViewById(R.id.linearLayout_id).performLongClick();
        AppDriver.view(inside, "common_footer_audio_delete").performClick();
        AppDriver.dialogTap("bt_dialog_ok");
        // Deleting inside the folder empties Plans but leaves the memo in its own table.
        assertEquals(Collections.emptyList(), AppDriver.column("select id from " + plans));
        assertEquals(1, AppDriver.column("select id from " + Home.classTable(1)).size());
    }

    /** Multi-select deletes remove just the checked rows: entries 1 and 3 in a folder, folders 1 and 2. */
    @Test
    public void multiSelectDeletesRemoveTheCheckedRows() throws Exception {
        // Memos A, B, C are made and then folders X, Y, Z, in that order.
        MainActivity main = withMemos("A", "B", "C");
        AppDriver.view(main, "common_fun_text_layout_id").performClick();
        Activity history = AppDriver.next(main).get();
        for (String name : new String[]{"X", "Y", "Z"}) {
            AppDriver.view(history, "history_newly_built_layout").performClick();
            nameFolder(name);
        }
        String y = tableOf("Y");
        String z = tableOf("Z");
        // the memos copied into Z as "move here" stores them, each linked to its memo; Y links to
        // an entry with the same id as Z's first one
        List<Relevance> links = new ArrayList<>();
        // Each memo is copied into Z and linked by its own id, as a move would leave it.
        for (Classify memo : ApplicationResources.myDataBaseSQliteService.getClassifyList(Home.classTable(1))) {
            ApplicationResources.myDataBaseSQliteService.InsertClassify(z, memo);
            links.add(link(memo.getId(), z, memo.getId()));
        }
        // Y's link uses child id 1, the same id as Z's first entry, so a delete in Z must match
        // the table as well as the id.
        links.add(link(1, y, 1));
        ApplicationResources.myDataBaseSQliteService.AddRelevanceToTable(links);

        String folderList = "history_classification_recyclerView";
        // Position 2 is Z; its rows 0 and 2 are then checked and deleted.
        AppDriver.row(history, folderList, 2).findViewById(R.id.history_Folder_layout).performClick();
        Activity inside = AppDriver.next(history).get();
        String list = "meeting_minutes_recyclerView";
        AppDriver.row(inside, list, 0).findViewById(R.id.linearLayout_id).performLongClick();
        AppDriver.row(inside, list, 2).findViewById(R.id.linearLayout_id).performClick();
        AppDriver.view(inside, "common_footer_audio_delete").performClick();
        AppDriver.dialogTap("bt_dialog_ok");
        // Only B is left in Z.
        assertEquals(Collections.singletonList("B"), AppDriver.column("select input_context from " + z));
        // Z's link to entry 1 is gone while Y's link with the same id 1 stays, and Z's link to B
        // remains.
        assertEquals(Arrays.asList(z + ":2", y + ":1"),
                AppDriver.column("select child_class_table||':'||child_class_id from share_link_table order by id"));

        // Checks folders X and Y and deletes both together.
        AppDriver.row(history, folderList, 0).findViewById(R.id.history_Folder_layout).performLongClick();
        AppDriver.row(history, folderList, 1).findViewById(R.id.history_Folder_layout).performClick();
        AppDriver.view(history, "common_footer_Delete_id").performClick();
        AppDriver.dialogTap("bt_dialog_ok");
        assertEquals(Collections.singletonList("Z"), folders());
        // Of the three table names checked, only Z's still exists.
        assertEquals(Collections.singletonList(z), AppDriver.column(
                "select name from sqlite_master where name in (?, ?, ?)", Home.classTable(6), y, z));
        // Y's link went with Y; only Z's link to B is left.
        assertEquals(Collections.singletonList(z + ":2"),
                AppDriver.column("select child_class_table||':'||child_class_id from share_link_table"));
    }

    private static Relevance link(int mainId, String childTable, int childId) {
        // The main side of every link built here is the business memo table, class 1.
        Relevance relevance = new Relevance();
        relevance.setMainClassTableName(Home.classTable(1));
        relevance.setMainClassID(mainId);
        relevance.setChildClassTableName(childTable);
        relevance.setChildClassID(childId);
        return relevance;
    }
}
