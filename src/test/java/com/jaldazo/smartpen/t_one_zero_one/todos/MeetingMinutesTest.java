package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingMinutesTest {

    private static String meetingTable() {
        return Constants.getClassTableName(Constants.getCustomerId(3));
    }

    /** A typed meeting note as the keyboard editor leaves it: input row, text file, classify row. */
    private static String note(String text) throws Exception {
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        dao.InsertInputDataToTable(dao.initInputData("test", "test", ""));
        InputData input = dao.getLastInputData();
        String name = Constants.getInputFileName(Constants.getCustomerId(input.getId()));
        ContentValues cv = new ContentValues();
        cv.put("child_file_name", name);
        cv.put("main_file_name", name);
        cv.put("input_context", text);
        dao.upDataInputData(cv, "id=?", new String[]{String.valueOf(input.getId())});
        new File(Constants.getInputFilePath()).mkdirs();
        FileHelper.writeInfoToDatabase(new File(Constants.getInputFilePath(), name + ".txt"), text);
        Classify classify = new Classify();
        classify.setInputType(2);
        classify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
        classify.setInputID(input.getId());
        classify.setChildFileName(name);
        classify.setPointTableName(name);
        classify.setContext(text);
        dao.InsertClassify(meetingTable(), classify);
        return name;
    }

    private static Activity meetings() {
        Intent intent = new Intent(ApplicationResources.getContext(), BaseFragmentActivity.class)
                .putExtra("tag", "MeetingMinutesFragment").putExtra("intentFlag", "old");
        Activity a = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** J31: list the meeting notes, open one, e-mail one, delete them all at once. */
    @Test
    public void listOpenMailAndDeleteMeetingNotes() throws Exception {
        AppDriver.loginToMain();
        AppDriver.mailApp();
        String budget = note("Budget review");
        String hiring = note("Hiring plan");
        Activity list = meetings();
        assertEquals("Budget review", Screens.text(AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_content_id)));

        AppDriver.row(list, "meeting_minutes_recyclerView", 1).findViewById(R.id.meeting_linearLayout_id).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(KeyBoardEnterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("old_flag", open.getStringExtra("intent_flag"));
        assertEquals(hiring, ApplicationResources.getInstance().getCurInputData().getChildFileName());

        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        AppDriver.tap(list, "common_footer_send_email_id");
        AppDriver.pick(0);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDriver.MAIL_PACKAGE, mail.getComponent().getPackageName());
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getPath().endsWith(budget + ".txt"));

        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        AppDriver.tap(list, "common_footer_audio_all");
        AppDriver.tap(list, "common_footer_audio_delete");
        AppDriver.dialogTap("bt_dialog_ok");
        assertTrue(ApplicationResources.myDataBaseSQliteService.getClassifyList(meetingTable()).isEmpty());
        assertNull(ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(budget));
        assertFalse(new File(Constants.getInputFilePath(), hiring + ".txt").exists());
    }

    /**
     * Share goes through "more" to the full app list and records a share; delete with nothing
     * ticked only warns; a note still linked from share_link_table keeps its text file.
     */
    @Test
    public void shareThroughMoreAndDeleteRules() throws Exception {
        AppDriver.loginToMain();
        AppDriver.mailApp();
        String kept = note("Kick-off");
        Activity list = meetings();
        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        AppDriver.tap(list, "common_footer_audio_share");
        AppDriver.pick(0);
        AppDriver.pick(0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDriver.MAIL_PACKAGE, share.getComponent().getPackageName());
        assertEquals(2, ApplicationResources.myDataBaseSQliteService.getShareFileList().get(0).getShareType());

        AppDriver.row(list, "meeting_minutes_recyclerView", 0).findViewById(R.id.meeting_linearLayout_id).performLongClick();
        AppDriver.tap(list, "common_footer_audio_all");
        AppDriver.tap(list, "common_footer_audio_delete");
        assertEquals(list.getString(R.string.at_least_change_one_data), ShadowToast.getTextOfLatestToast());

        Relevance link = new Relevance();
        link.setMainClassID(ApplicationResources.myDataBaseSQliteService.getClassifyList(meetingTable()).get(0).getId());
        link.setMainClassTableName(meetingTable());
        link.setChildClassTableName("share_table");
        ApplicationResources.myDataBaseSQliteService.AddRelevanceToTable(Collections.singletonList(link));
        AppDriver.tap(list, "common_footer_audio_all");
        AppDriver.tap(list, "common_footer_audio_delete");
        AppDriver.dialogTap("bt_dialog_ok");
        assertTrue(ApplicationResources.myDataBaseSQliteService.getClassifyList(meetingTable()).isEmpty());
        assertTrue(new File(Constants.getInputFilePath(), kept + ".txt").exists());
    }
}
