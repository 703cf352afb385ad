/*
 * Robolectric test for the message centre opened from the "My" page. Three identical notices are
 * seeded through the DAO after login. The test checks that opening one starts pen management and
 * leaves two rows once the screen resumes, and that "select all" followed by delete empties both
 * the table and the list. shown() reads the adapter count, so the list can be checked apart from
 * the table.
 */
package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private static int shown(Activity list) {
        return ((RecyclerView) AppDriver.view(list, "message_center_recycler")).getAdapter().getItemCount();
    }

    /**
     * "My" -> message centre lists the notices (written as MainActivity does when the pen has
     * offline strokes); opening one goes to pen management and drops it from the list on return
     * (it stayed listed); the rest are deleted together.
     */
    @Test
    public void listOpenAndDeleteNotices() throws Exception {
        Activity main = AppDriver.loginToMain();
        String notice = main.getString(R.string.offline_handwriting_notice);
        // The notices are identical, so the test tells them apart only by count.
        for (int i = 0; i < 3; i++) {
            ApplicationResources.myDataBaseSQliteService.AddMessageToTable(notice);
        }
        ActivityController<? extends Activity> c = Screens.my(main, "my_own_message_center");
        Activity list = c.get();
        assertEquals(3, shown(list));
        assertEquals(notice, Screens.text(AppDriver.row(list, "message_center_recycler", 0).findViewById(R.id.message_item_content_text)));

        AppDriver.row(list, "message_center_recycler", 0).findViewById(R.id.message_item_relative_layout).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomSmartPenManagementActivity.class.getName(), next.getComponent().getClassName());
        // The pause and resume stand in for returning from pen management; the table and the list
        // are checked only after them.
        c.pause().resume();
        assertEquals(2, ApplicationResources.myDataBaseSQliteService.getMessageListFromTable().size());
        assertEquals(2, shown(list));

        AppDriver.row(list, "message_center_recycler", 0).findViewById(R.id.message_item_relative_layout).performLongClick();
        // After the long press enters selection mode, this ticks every row before the delete is
        // confirmed.
        AppDriver.tap(list, "common_footer_delete_all_id");
        AppDriver.tap(list, "common_footer_delete_relative_layout");
        AppDriver.dialogTap("bt_dialog_ok");
        assertTrue(ApplicationResources.myDataBaseSQliteService.getMessageListFromTable().isEmpty());
        assertEquals(0, shown(list));
    }
}
