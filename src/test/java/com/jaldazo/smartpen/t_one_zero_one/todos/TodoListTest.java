package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.ChildScheduleActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ScheduleFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.UpcomingEventsFragment;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodoListTest {

    private static List<Schedule> todos() {
        return ApplicationResources.myDataBaseSQliteService.getScheduleList();
    }

    /** Title-bar "+", type, "finish": the to-do is saved (rows and text file) and listed. */
    private static void create(Activity list, String text) throws Exception {
        AppDriver.tap(list, "common_fun_image");
        ((EditText) AppDriver.view(list, "create_text_edit_id")).setText(text);
        AppDriver.tap(list, "common_fun_text_id");
    }

    /** Home -> to-do list; create a typed to-do, open it, e-mail it, delete it. */
    @Test
    public void createOpenMailAndDeleteTodo() throws Exception {
        // Done before the send, so the mail intent can resolve to AppDriver.MAIL_PACKAGE.
        AppDriver.mailApp();
        Activity list = Screens.open(AppDriver.loginToMain(), "home_bottom_to_do_list").get();
        create(list, "Buy milk");
        assertTrue(ApplicationResources.gCurFragment instanceof UpcomingEventsFragment);
        assertEquals(1, todos().size());
        Schedule todo = todos().get(0);
        assertEquals("Buy milk", todo.getContext());
        // The text file is named after the schedule's child file name and must exist until the
        // to-do is deleted.
        File text = new File(Constants.getInputFilePath(), todo.getChildFileName() + ".txt");
        assertTrue(text.exists());
        assertEquals("Buy milk", Screens.text(AppDriver.row(list, "upcoming_events_recyclerView", 0).findViewById(R.id.upcoming_enents_Content_text)));

        AppDriver.row(list, "upcoming_events_recyclerView", 0).findViewById(R.id.upcoming_enents_item_id).performClick();
        // Runs the work the click posted to the main looper before the fragment is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationResources.gCurFragment instanceof ScheduleFragment);
        assertTrue(Screens.text(AppDriver.view(list, "upcoming_enents_Content_text")).contains("Buy milk"));

        AppDriver.view(list, "upcoming_enents_item_id").performLongClick();
        AppDriver.tap(list, "upcoming_enents_send_email_id");
        AppDriver.pick(0);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDriver.MAIL_PACKAGE, mail.getComponent().getPackageName());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment must hold the to-do's text; trim allows surrounding whitespace in the
        // file.
        assertEquals("Buy milk", new String(Files.readAllBytes(new File(attached.getPath()).toPath()), "UTF-8").trim());
        // Mailing the to-do records one share row.
        assertEquals(1, ApplicationResources.myDataBaseSQliteService.getShareFileList().size());
        AppDriver.view(list, "upcoming_enents_item_id").performLongClick();
        // Share opens a popup picker instead of starting an activity; cancelling it and idling
        // leaves the to-do screen in place for the delete.
        AppDriver.tap(list, "upcoming_enents_share_id");
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.send_popup_cancel).performClick();
        ShadowLooper.idleMainLooper();

        AppDriver.view(list, "upcoming_enents_item_id").performLongClick();
        AppDriver.tap(list, "upcoming_enents_delete_id");
        AppDriver.dialogTap("bt_dialog_ok");
        assertTrue(ApplicationResources.gCurFragment instanceof UpcomingEventsFragment);
        assertTrue(todos().isEmpty());
        assertFalse(text.exists());
    }

    /**
     * Saving rests on the create screen's pause: the finish key shows (it was hidden), a pause
     * without text saves nothing, a pause between edits keeps one to-do (it inserted one per
     * pause), and the list deletes several at once after a long press and "select all".
     */
    @Test
    public void createSavesOnceAndListDeletesSeveral() throws Exception {
        // The controller is kept so the create screen can be paused and resumed.
        ActivityController<? extends Activity> c = Screens.open(AppDriver.loginToMain(), "home_bottom_to_do_list");
        Activity list = c.get();
        AppDriver.tap(list, "common_fun_image");
        assertTrue(AppDriver.view(list, "common_fun_text_id").isShown());
        // A pause with the field empty saves nothing.
        c.pause().resume();
        assertTrue(todos().isEmpty());
        ((EditText) AppDriver.view(list, "create_text_edit_id")).setText("Call Ann");
        // A pause with text, then an edit and the finish key, must leave one schedule holding the
        // last text and one classify row in the current class table.
        c.pause().resume();
        ((EditText) AppDriver.view(list, "create_text_edit_id")).setText("Call Ann at noon");
        AppDriver.tap(list, "common_fun_text_id");
        assertEquals(1, todos().size());
        assertEquals("Call Ann at noon", todos().get(0).getContext());
        assertEquals(1, ApplicationResources.myDataBaseSQliteService.getClassifyList(
                ApplicationResources.getInstance().getCurClassType().getClassTableName()).size());
        create(list, "Pay rent");
        assertEquals(2, todos().size());

        AppDriver.tap(list, "common_footer_delete_relative_layout");
        // The long press enters selection mode; "select all" then ticks both to-dos before the
        // delete is confirmed.
        AppDriver.row(list, "upcoming_events_recyclerView", 0).findViewById(R.id.upcoming_enents_item_id).performLongClick();
        ShadowLooper.idleMainLooper();
        AppDriver.tap(list, "common_footer_delete_all_id");
        AppDriver.tap(list, "common_footer_delete_relative_layout");
        AppDriver.dialogTap("bt_dialog_ok");
        assertTrue(todos().isEmpty());
        assertEquals(0, ((RecyclerView) AppDriver.view(list, "upcoming_events_recyclerView")).getAdapter().getItemCount());
        // With both to-dos deleted, no text files remain under the input path.
        assertFalse(new File(Constants.getInputFilePath()).list().length > 0);
    }

    /** From the history calendar a to-do opens in ChildScheduleActivity; deleting it closes that screen. */
    @Test
    public void todoOpenedFromHistoryClosesOnDelete() throws Exception {
        Activity list = Screens.open(AppDriver.loginToMain(), "home_bottom_to_do_list").get();
        create(list, "Dentist");
        Schedule todo = todos().get(0);
        // ChildScheduleActivity is built without an intent carrying the to-do, so setting the
        // current schedule first is how it gets the to-do to show.
        ApplicationResources.getInstance().setCurSchedule(todo);
        Activity child = Robolectric.buildActivity(ChildScheduleActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.text(AppDriver.view(child, "upcoming_enents_Content_text")).contains("Dentist"));
        AppDriver.view(child, "upcoming_enents_item_id").performLongClick();
        AppDriver.tap(child, "upcoming_enents_delete_id");
        AppDriver.dialogTap("bt_dialog_ok");
        // Deleting from this screen finishes it and removes both the schedule row and its classify
        // row.
        assertTrue(child.isFinishing());
        assertTrue(todos().isEmpty());
        assertTrue(ApplicationResources.myDataBaseSQliteService.getClassifyList(
                ApplicationResources.getInstance().getCurClassType().getClassTableName()).isEmpty());
    }
}
