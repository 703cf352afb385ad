/*
 * Exercises the notebook screens under Robolectric after a login: books created on first start, a
 * pen page reopened from its gallery, keyboard business memos with multi-select delete, and the My
 * books list. Each test reads the SQLite tables through AppDriver.column to confirm what the
 * screens stored, and uses Home to feed pen dots, type notes and name class tables. Started
 * intents are read with getNextStartedActivity and, where the next screen matters, built into
 * activities by hand.
 */
package com.jaldazo.smartpen.t_one_zero_one.notebooks;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.BusinessNotesFragment;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotebooksTest {

    /** Built-in books on first start, the pen-notebook pager, a page in the gallery, reopened. */
    @Test
    public void homeMakesBooksAndReopensAPenPageFromItsGallery() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        // Books come out in id order 20181, 20183, 20182, 0, 21, and 21, the last one, is the
        // current book.
        assertEquals(Arrays.asList("20181", "20183", "20182", "0", "21"),
                AppDriver.column("select book_no from book_table order by id"));
        assertEquals(21, ApplicationResources.getCurBook().getBookNO());
        // no table is named after a book's display name
        for (String table : AppDriver.column("select name from sqlite_master where type='table'")) {
            // The table name is the failure message, so a failing run names the table that holds a
            // space.
            assertFalse(table, table.contains(" "));
        }

        ViewPager pager = AppDriver.view(main, "home_main_body_view_pager");
        // One tap on the right arrow moves the pager to item 1, and the second dot indicator
        // follows it.
        AppDriver.tap(main, "home_main_body_right_button");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) AppDriver.view(main, "home_main_body_dot_2")).isChecked());

        // A dot on book 21, page 3 opens the pen editor. The three points (100,100), (120,130),
        // (140,160) become a down, a move and an up. The editor is then taken through pause, stop
        // and destroy before the notebook is opened.
        ActivityController<? extends Activity> editor = Home.penTouches(main, 21, 3);
        Home.write(21, 3, 100, 100, 120, 130, 140, 160);
        editor.pause().stop().destroy();

        Activity books = AppDriver.tap(main, "viewPager_xiao_lan_ben");
        assertTrue(ApplicationResources.gCurFragment instanceof BusinessNotesFragment);
        Gallery gallery = AppDriver.view(books, "gallery1");
        // Only the page just written is in the gallery, so position 0 is page 3.
        assertEquals(1, gallery.getAdapter().getCount());
        gallery.performItemClick(null, 0, 0);
        Intent open = shadowOf(books).getNextStartedActivity();
        assertEquals(SmartPenEnterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("pageNO", -1));
        assertEquals(21, open.getIntExtra("bookID", -1));
        assertEquals(Constants.oldFlag, open.getStringExtra("intent_flag"));
        // Building the editor from that intent with setup makes page 3 the current page.
        Robolectric.buildActivity(SmartPenEnterActivity.class, open).setup();
        assertEquals(3, ApplicationResources.getInstance().getCurPage().getPageNO());
    }

    /** Business memos written with the keyboard, listed, opened, and deleted together. */
    @Test
    public void businessMemosNewOpenAndMultiSelectDelete() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        AppDriver.view(main, "home_bottom_business_memo").performClick();
        ActivityController<? extends Activity> memos = AppDriver.next(main);
        // The pen-entry intent is kept, and after the memos are deleted it is built into an editor
        // at the end of the test.
        AppDriver.view(memos.get(), "smartpen_enter_id").performClick();
        Intent pen = shadowOf(memos.get()).getNextStartedActivity();
        assertEquals(SmartPenEnterActivity.class.getName(), pen.getComponent().getClassName());
        assertEquals(Constants.newFlag, pen.getStringExtra("intent_flag"));
        // Each pass types one memo, so class 1's table should then hold two rows.
        for (String text : new String[]{"Call the supplier", "Book the meeting room"}) {
            AppDriver.view(memos.get(), "keyboard_enter_id").performClick();
            Home.typeNote(memos.get(), text);
        }
        memos.pause().resume();
        String table = Home.classTable(1);
        assertEquals(2, AppDriver.column("select id from " + table).size());

        // Row 1 holds the second memo; its stored context is the first ten characters of "Book the
        // meeting room", which is "Book the m".
        AppDriver.row(memos.get(), "business_recycler_view", 1).findViewById(R.id.linearLayout_id).performClick();
        Intent open = shadowOf(memos.get()).getNextStartedActivity();
        assertEquals(KeyBoardEnterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Constants.oldFlag, open.getStringExtra("intent_flag"));
        assertEquals("Book the m", ApplicationResources.getInstance().getCurInputData().getContext());

        // The first memo's child file name is read before the delete, so its .txt file can be
        // checked afterwards.
        String child = AppDriver.column("select child_file_name from " + table + " order by id").get(0);
        // A long click on row 0 and then a click on row 1 select both memos. Confirming the dialog
        // removes their class-table rows, the input_table rows and the text file.
        AppDriver.row(memos.get(), "business_recycler_view", 0).findViewById(R.id.linearLayout_id).performLongClick();
        AppDriver.row(memos.get(), "business_recycler_view", 1).findViewById(R.id.linearLayout_id).performClick();
        AppDriver.view(memos.get(), "common_footer_delete_relative_layout").performClick();
        AppDriver.dialogTap("bt_dialog_ok");
        assertEquals(Collections.emptyList(), AppDriver.column("select id from " + table));
        assertEquals(Collections.emptyList(), AppDriver.column("select id from input_table"));
        assertFalse(new File(Constants.getInputFilePath(), child + ".txt").exists());

        // The saved new-memo intent opens the pen editor. One stroke on book 21, page 4 and a
        // pause leave exactly one row in class 1's table.
        ActivityController<SmartPenEnterActivity> penMemo = Robolectric.buildActivity(SmartPenEnterActivity.class, pen).setup();
        Home.write(21, 4, 10, 10, 20, 20, 30, 30);
        penMemo.pause();
        assertEquals(1, AppDriver.column("select id from " + table).size());
    }

    /** My books lists every book, the built-in ones too; the row tapped opens the book it shows. */
    @Test
    public void myBooksOpensNotebooksAndTheBuiltInBooks() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        // The left title-bar button opens the My page, where the My books entry is tapped.
        AppDriver.tap(main, "common_back_image_layout");
        Activity books = AppDriver.tap(main, "my_own_my_book");
        assertTrue(books instanceof BaseFragmentActivity);
        // rows in book order (20181, 20183, 20182, 0, 21); a built-in book opens its own screen and class
        String[][] routes = {{"1", "to_do_list", "UpcomingEventsFragment", "20183", "2"},
                {"2", "meeting_minutes", "MeetingMinutesFragment", "20182", "3"}};
        // Each route gives the row position, the title string name, and the expected tag extra,
        // book number and class id.
        for (String[] route : routes) {
            View row = AppDriver.row(books, "my_books_recycler_view", Integer.parseInt(route[0]));
            // The title string is looked up by name, so the row text is compared with the
            // localized resource.
            assertEquals(books.getString(books.getResources().getIdentifier(route[1], "string", books.getPackageName())),
                    ((TextView) row.findViewById(R.id.books_title_textView_id)).getText().toString());
            row.performClick();
            Intent open = shadowOf(books).getNextStartedActivity();
            assertEquals(route[2], open.getStringExtra("tag"));
            assertEquals("old", open.getStringExtra("intentFlag"));
            assertEquals(Integer.parseInt(route[3]), ApplicationResources.getCurBook().getBookNO());
            assertEquals(Home.classTable(Integer.parseInt(route[4])),
                    ApplicationResources.getInstance().getCurClassType().getClassTableName());
        }
        // Row 3 is book 0. It switches the current fragment in place to BusinessNotesFragment with
        // class 4, so it is checked after idling the looper rather than through a started intent.
        AppDriver.row(books, "my_books_recycler_view", 3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationResources.gCurFragment instanceof BusinessNotesFragment);
        assertEquals(0, ApplicationResources.getCurBook().getBookNO());
        assertEquals(Home.classTable(4), ApplicationResources.getInstance().getCurClassType().getClassTableName());
    }
}
