/*
 * Robolectric test for the "My shares" list. shared() writes a note's text file, a share row and a
 * share_link_table row pointing at that share, so each delete can be checked against both the
 * share count and the link count. One share is deleted from its details screen, which then
 * finishes. The list is resumed, and the remaining share is deleted from the list footer after
 * confirmation.
 */
package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ShareFilesDetailsFragment;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareFilesTest {

    /** A mailed typed note as EmailShareCommon records it: share row plus its share_link_table row. */
    private static void shared(String name, String text) throws Exception {
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        new File(Constants.getInputFilePath()).mkdirs();
        // The text file is named after the share's child file name.
        FileHelper.writeTextFile(new File(Constants.getInputFilePath(), name + ".txt"), text);
        Share share = new Share();
        share.setShareType(1);
        share.setInputType(2);
        share.setChildFileName(name);
        share.setMainFileName(name);
        share.setContext(text);
        dao.InsertShareFileToTable(share);
        Relevance link = new Relevance();
        link.setMainClassTableName(Constants.getClassTableName(Constants.getCustomerId(3)));
        link.setMainClassID(1);
        link.setChildClassTableName("share_table");
        // The share just inserted is taken as the last entry of getShareFileList. This assumes
        // that list keeps insertion order, and the link's child id is that row's id.
        link.setChildClassID(dao.getShareFileList().get(dao.getShareFileList().size() - 1).getId());
        dao.AddRelevanceToTable(Collections.singletonList(link));
    }

    private static int links() {
        // With null selection arguments, every row of share_link_table is counted.
        return ApplicationResources.myDataBaseSQliteService.getRelevanceList("share_link_table", null, null).size();
    }

    /** "My" -> my shares: list them, view one and delete it there, delete the rest from the list. */
    @Test
    public void listViewAndDeleteShares() throws Exception {
        Activity main = AppDriver.loginToMain();
        shared("input_a_1", "Agenda");
        shared("input_a_2", "Minutes");
        ActivityController<? extends Activity> c = Screens.my(main, "my_own_share_files");
        Activity list = c.get();
        assertEquals(2, ((RecyclerView) AppDriver.view(list, "share_files_recycler_view")).getAdapter().getItemCount());

        // Row 0 is the "Agenda" share; the fragment global confirms that the followed activity is
        // showing share details.
        AppDriver.row(list, "share_files_recycler_view", 0).findViewById(R.id.linearLayout_id).performClick();
        Activity details = AppDriver.follow(list);
        assertTrue(ApplicationResources.gCurFragment instanceof ShareFilesDetailsFragment);
        assertTrue(Screens.text(AppDriver.view(details, "upcoming_enents_Content_text")).contains("Agenda"));
        // On the details screen the delete goes through without a confirm dialog, unlike the list.
        // Afterwards the screen finishes and one share and one link remain.
        AppDriver.view(details, "upcoming_enents_item_id").performLongClick();
        AppDriver.tap(details, "upcoming_events_checkBox");
        AppDriver.tap(details, "upcoming_enents_delete_id");
        assertTrue(details.isFinishing());
        assertEquals(1, ApplicationResources.myDataBaseSQliteService.getShareFileList().size());
        assertEquals(1, links());
        // The list is resumed before acting on it again, so it reflects the delete made on the
        // details screen.
        c.pause().resume();

        AppDriver.row(list, "share_files_recycler_view", 0).findViewById(R.id.linearLayout_id).performLongClick();
        AppDriver.tap(list, "common_footer_delete_relative_layout");
        AppDriver.dialogTap("bt_dialog_ok");
        assertTrue(ApplicationResources.myDataBaseSQliteService.getShareFileList().isEmpty());
        assertEquals(0, links());
    }
}
