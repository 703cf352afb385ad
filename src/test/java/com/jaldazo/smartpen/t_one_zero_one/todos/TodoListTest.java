package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ScheduleFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.UpcomingEventsFragment;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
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

    /** J30: home -> to-do list; create a typed to-do, open it, e-mail it, delete it. */
    @Test
    public void createOpenMailAndDeleteTodo() throws Exception {
        Screens.mailApp();
        Activity list = Screens.open(Screens.main(), "home_bottom_to_do_list").get();
        create(list, "Buy milk");
        assertTrue(ApplicationResources.gCurFragment instanceof UpcomingEventsFragment);
        assertEquals(1, todos().size());
        Schedule todo = todos().get(0);
        assertEquals("Buy milk", todo.getContext());
        File text = new File(Constants.getInputFilePath(), todo.getChildFileName() + ".txt");
        assertTrue(text.exists());
        assertEquals("Buy milk", ((TextView) Screens.row(list, "upcoming_events_recyclerView", 0)
                .findViewById(com.jaldazo.smartpen.t_one_zero_one.R.id.upcoming_enents_Content_text)).getText().toString());

        Screens.row(list, "upcoming_events_recyclerView", 0)
                .findViewById(com.jaldazo.smartpen.t_one_zero_one.R.id.upcoming_enents_item_id).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationResources.gCurFragment instanceof ScheduleFragment);
        assertTrue(((TextView) AppDriver.view(list, "upcoming_enents_Content_text")).getText().toString().contains("Buy milk"));

        AppDriver.view(list, "upcoming_enents_item_id").performLongClick();
        AppDriver.tap(list, "upcoming_enents_send_email_id");
        Screens.pick(0);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(Screens.MAIL_PACKAGE, mail.getComponent().getPackageName());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(1, ApplicationResources.myDataBaseSQliteService.getShareFileList().size());

        AppDriver.view(list, "upcoming_enents_item_id").performLongClick();
        AppDriver.tap(list, "upcoming_enents_delete_id");
        Screens.dialog("bt_dialog_ok");
        assertTrue(ApplicationResources.gCurFragment instanceof UpcomingEventsFragment);
        assertTrue(todos().isEmpty());
        assertFalse(text.exists());
    }
}
