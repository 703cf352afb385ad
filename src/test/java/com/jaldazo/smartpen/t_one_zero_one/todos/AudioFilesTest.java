/*
 * Robolectric tests for the audio-files screen opened from the "My" page. They check what the list
 * shows and also what the record tables and recording files hold afterwards. Each test logs in
 * through AppDriver, seeds recordings and only then opens the list, so the seeded rows exist when
 * the screen first loads. Rows are addressed by their position in the recycler, so the assertions
 * rely on rows appearing in insertion order (rec_1 at 0, rec_2 at 1).
 */
package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {

    /**
     * Name of the page table that every seeded recording is also copied into. Its create statement
     * comes from Constants, and the rename and delete assertions read this table back to check
     * that changes reach the copy as well as record_table.
     */
    private static final String PAGE_RECORDS = "r_3_1";

    /** A recording as the keyboard editor keeps it: record_table row, the page's copy, the .amr file. */
    private static File recording(String name) throws Exception {
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        Record record = new Record();
        record.setShowName(name);
        record.setSaveName(name);
        record.setRecordTime(65000L);
        record.setChildRecordTableName(PAGE_RECORDS);
        dao.InsertRecord("record_table", record);
        // The row is read back by name after the insert, so the copy put into the page table
        // carries the fields as record_table stored them rather than only those set above.
        record = dao.getRecordFromTable("record_table", name);
        // The page table is created before the first insert into it; this runs on every call, not
        // only the first.
        dao.createTable(Constants.getCreateRecordTableString(PAGE_RECORDS));
        dao.InsertRecord(PAGE_RECORDS, record);
        // An empty .amr file under the record directory is enough for the list and for the later
        // check that a delete removes it.
        File file = new File(Constants.getRecordFilePath(), name + ".amr");
        // The parent directories are made first because createNewFile throws an IOException when
        // the parent directory is missing.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Returns the name label of one recycler row; rows count from 0.
     */
    private static String name(Activity list, int row) {
        return Screens.text(AppDriver.row(list, "audio_files_recycler", row).findViewById(R.id.audio_files_name_text));
    }

    /** "My" -> audio files: list all recordings, play one, rename one, delete one. */
    @Test
    public void listPlayRenameAndDeleteRecordings() throws Exception {
        Activity main = AppDriver.loginToMain();
        File first = recording("rec_1");
        recording("rec_2");
        ActivityController<? extends Activity> screen = Screens.my(main, "my_own_audio_files");
        Activity list = screen.get();
        assertEquals(2, ((RecyclerView) AppDriver.view(list, "audio_files_recycler")).getAdapter().getItemCount());
        assertEquals("rec_1", name(list, 0));

        // ShadowMediaPlayer only prepares a data source that has registered media info: here a
        // duration of 1000 ms and no preparation delay. The path must be exactly the one the app
        // hands the player, which is the seeded file's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppDriver.row(list, "audio_files_recycler", 0).findViewById(R.id.audio_files_play_id).performClick();
        // Runs the work the play click posted to the main looper before the start control is
        // tapped.
        ShadowLooper.idleMainLooper();
        AppDriver.tap(list, "startLay_id");
        assertEquals(list.getString(R.string.stop), Screens.text(AppDriver.view(list, "id_start_text_id")));

        // A long press enters selection mode with that row ticked; row 1 is rec_2, which becomes
        // "Interview".
        AppDriver.row(list, "audio_files_recycler", 1).findViewById(R.id.audio_files_relative_layout).performLongClick();
        AppDriver.tap(list, "common_footer_audio_renaming");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_enter_newly_built_tv)).setText("Interview");
        AppDriver.dialogTap("bt_ed_dialog_ok");
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        // The new name must reach three places: the record_table row (found under the new name),
        // the page copy at position 1 and the list label.
        assertEquals("Interview", dao.getRecordFromTable("record_table", "Interview").getShowName());
        assertEquals("Interview", dao.getRecordFromTable(PAGE_RECORDS).get(1).getShowName());
        assertEquals("Interview", name(list, 1));

        // Deleting rec_1 at row 0 must remove its row from both tables and its file from disk.
        AppDriver.row(list, "audio_files_recycler", 0).findViewById(R.id.audio_files_relative_layout).performLongClick();
        AppDriver.tap(list, "common_footer_audio_delete");
        AppDriver.dialogTap("bt_dialog_ok");
        assertEquals(1, dao.getRecordFromTable().size());
        assertEquals(1, dao.getRecordFromTable(PAGE_RECORDS).size());
        assertFalse(first.exists());

        // a recording made elsewhere is listed once the screen is back in front
        recording("rec_3");
        // The pause and resume make the screen list rec_3. It lands at position 1 because
        // "Interview" moved up to 0 after rec_1 was deleted.
        screen.pause().resume();
        assertEquals("rec_3", name(list, 1));
    }

    /** Renaming takes exactly one ticked recording, a non-empty name and one no other recording has. */
    @Test
    public void renameRules() throws Exception {
        Activity main = AppDriver.loginToMain();
        recording("rec_1");
        recording("rec_2");
        Activity list = Screens.my(main, "my_own_audio_files").get();
        AppDriver.row(list, "audio_files_recycler", 0).findViewById(R.id.audio_files_relative_layout).performLongClick();
        // With two rows, "select all" ticks both, so renaming is refused as multiple. A second tap
        // unticks every row, so renaming then asks for at least one.
        AppDriver.tap(list, "common_footer_audio_all");
        AppDriver.tap(list, "common_footer_audio_renaming");
        assertEquals(list.getString(R.string.not_multiple_files_rename), ShadowToast.getTextOfLatestToast());
        AppDriver.tap(list, "common_footer_audio_all");
        AppDriver.tap(list, "common_footer_audio_renaming");
        assertEquals(list.getString(R.string.at_least_change_one_data), ShadowToast.getTextOfLatestToast());

        // While in selection mode, a plain click ticks row 0 alone.
        AppDriver.row(list, "audio_files_recycler", 0).findViewById(R.id.audio_files_relative_layout).performClick();
        AppDriver.tap(list, "common_footer_audio_renaming");
        // Confirming with an empty field keeps the dialog open and shows the empty-input text in
        // its error view.
        AppDriver.dialogTap("bt_ed_dialog_ok");
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.edit_enter_newly_text_errors);
        assertEquals(list.getString(R.string.the_input_cannot_be_empty), error.getText().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_enter_newly_built_tv)).setText("rec_2");
        AppDriver.dialogTap("bt_ed_dialog_ok");
        assertEquals(list.getString(R.string.name_repeated), error.getText().toString());
        assertEquals("rec_1", ApplicationResources.myDataBaseSQliteService.getRecordFromTable().get(0).getShowName());
    }
}
