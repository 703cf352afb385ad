/*
 * Robolectric tests for the pen management screen. They cover MAC and battery display, downloading
 * offline handwriting into a notebook page's point table, deleting offline data on the pen, and
 * opening the pen editor from a live stroke. Most tests install the pen with linkedPen and bring
 * the link up by hand with link(). They then drive the screen and read results from the pen's
 * store, static ApplicationResources fields and, through strokeIds, the database. download serves
 * the last test, which checks that a later import adds a new stroke id while earlier strokes keep
 * theirs.
 */
package com.jaldazo.smartpen.t_one_zero_one.pen;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInPen;

import static com.jaldazo.smartpen.t_one_zero_one.pen.PenLinkTest.app;
import static com.jaldazo.smartpen.t_one_zero_one.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PenManagementTest {

    /** The pen linked as the start-up handshake leaves it: connected, offline count known. */
    static StandInPen linkedPen(Application app) throws Exception {
        StandInPen pen = StandInPen.install(app);
        // This only remembers the MAC; the connection itself is made by link().
        ApplicationResources.lastConnectBlt = StandInPen.MAC;
        return pen;
    }

    /**
     * Connects to the pen's MAC through the app's service and sets the connected flag directly
     * instead of waiting for it. It then asks the pen for its offline data list and turns on TX
     * notifications, with a short idle after the first two calls. PenRulesTest calls it too.
     */
    static void link() {
        ApplicationResources.getService().connect(StandInPen.MAC);
        idle(100);
        ApplicationResources.isBluetoothConnected = true;
        ApplicationResources.getService().ReqPenOffLineDataList();
        idle(100);
        ApplicationResources.getService().enableTXNotification();
    }

    /** The point table of that notebook page as "stroke_id:rows" per stroke. */
    static String strokeIds(int bookNo, int pageNo) {
        // The book must already be stored. Its customer id names the page table, and the row with
        // this page_no gives the point table to count.
        Book book = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookNo);
        Page page = ApplicationResources.myDataBaseSQliteService.getPageFromTableName(
                Constants.getPageTableName(book.getCustomerId()), "page_no=?", new String[]{String.valueOf(pageNo)});
        // SQLite's || builds one "stroke_id:count" string per stroke, ordered by id; for example,
        // strokes 0 and 1 of 2 and 3 points give "0:2 1:3".
        return String.join(" ", AppDriver.column("select stroke_id||':'||count(*) from " + page.getPointTableName()
                + " group by stroke_id order by stroke_id"));
    }

    /** Name/MAC and battery, then the offline handwriting downloaded into the notebook page and erased on the pen. */
    @Test
    public void downloadOfflineHandwritingIntoNotebook() throws Exception {
        Application app = app();
        StandInPen pen = linkedPen(app);
        // Two strokes on book 0 page 3 are stored on the pen before link(), whose offline list
        // request then covers them.
        pen.storeOffline(0, 3, new float[][]{{20, 20}, {30, 20}});
        pen.storeOffline(0, 3, new float[][]{{20, 30}, {30, 35}});
        link();
        ActivityController<CustomSmartPenManagementActivity> screen =
                Robolectric.buildActivity(CustomSmartPenManagementActivity.class).setup();
        Activity manage = screen.get();
        idle(1000);
        // The screen must show the pen's MAC and a battery level of 80%, as reported by the
        // installed pen.
        assertEquals(StandInPen.MAC, ((TextView) AppDriver.view(manage, "tv_dialog_smart_pen_value_id")).getText().toString());
        assertEquals("80%", ((TextView) AppDriver.view(manage, "tv_dialog_smart_electric")).getText().toString());
        AppDriver.tap(manage, "offline_data_id");
        idle(2000);
        assertEquals(manage.getString(R.string.download_ok),
                ((TextView) AppDriver.view(manage, "progress_text_view")).getText().toString());
        // A finished download leaves the pen's store empty and the static offline count at 0.
        assertTrue(pen.stored().isEmpty());
        assertEquals(0, ApplicationResources.mPenOfflineDataList);
        // The pause comes before the wait. The strokes are only expected in the database after it,
        // and the pattern requires exactly strokes 0 and 1.
        screen.pause();
        AppDriver.waitFor(() -> strokeIds(0, 3).matches("0:\\d+ 1:\\d+"), 5000);

        // a second download in the same screen, once it is back in front
        pen.storeOffline(0, 4, new float[][]{{20, 20}, {30, 20}});
        ApplicationResources.getService().ReqPenOffLineDataList();
        idle(500);
        screen.resume();
        AppDriver.tap(manage, "offline_data_id");
        idle(2000);
        assertEquals(manage.getString(R.string.download_ok),
                ((TextView) AppDriver.view(manage, "progress_text_view")).getText().toString());
        assertTrue(pen.stored().isEmpty());
        screen.pause();
    }

    /** A long press on the offline title offers to delete the pen's offline data without downloading it. */
    @Test
    public void deleteOfflineDataOnPen() throws Exception {
        Application app = app();
        StandInPen pen = linkedPen(app);
        pen.storeOffline(0, 7, new float[][]{{20, 20}, {30, 20}});
        link();
        Activity manage = Robolectric.buildActivity(CustomSmartPenManagementActivity.class).setup().get();
        idle(1000);
        // The delete entry is reached after a long press on the offline title, and the deletion
        // goes through the dialog's OK.
        AppDriver.view(manage, "smartpen_offline_title_layout").performLongClick();
        AppDriver.tap(manage, "delete_off_line_data");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_ok).performClick();
        idle(1000);
        assertTrue(pen.stored().isEmpty());
        assertEquals(0, ApplicationResources.mPenOfflineDataList);
        // The default "x" makes a missing key fail, so this checks that the notification value is
        // an empty string. Book 0 must not exist, since nothing was imported.
        assertEquals("", Constants.getData(app, "notification", "x"));
        assertEquals(null, ApplicationResources.myDataBaseSQliteService.IsBookExist(0));
    }

    /** A stroke on a notebook page, while a listening screen is in front, opens the pen editor there. */
    @Test
    public void strokeOpensPenEditorAtBookAndPage() throws Exception {
        Application app = app();
        StandInPen pen = linkedPen(app);
        link();
        Activity manage = Robolectric.buildActivity(CustomSmartPenManagementActivity.class).setup().get();
        idle(1000);
        // A live stroke on book 0 page 5 while the management screen is in front.
        pen.writeStroke(0, 5, new float[][]{{50, 50}, {60, 52}});
        idle(100);
        Activity editor = AppDriver.follow(manage);
        assertTrue(editor instanceof SmartPenEnterActivity);
        // The -1 defaults make missing extras fail.
        assertEquals(0, editor.getIntent().getIntExtra("bookID", -1));
        assertEquals(5, editor.getIntent().getIntExtra("pageNO", -1));
        assertTrue(ApplicationResources.isPenJump);
    }

    /** Downloads on a fresh management screen, which is then left twice; the strokes of page 3 of book 0. */
    static String download(String expected) throws Exception {
        // Asks the pen for its offline list before the new screen is built and tapped.
        ApplicationResources.getService().ReqPenOffLineDataList();
        idle(100);
        ActivityController<CustomSmartPenManagementActivity> screen =
                Robolectric.buildActivity(CustomSmartPenManagementActivity.class).setup();
        idle(1000);
        AppDriver.tap(screen.get(), "offline_data_id");
        idle(2000);
        screen.pause();
        // Polls at most 100 times at 50 ms, about 5 seconds, and never fails here. The caller
        // asserts on the returned string and uses it as the failure message.
        for (int wait = 0; wait < 100 && !strokeIds(0, 3).matches(expected); wait++) {
            Thread.sleep(50);
        }
        // The screen is then resumed and left for good with pause, stop and destroy. The 300 ms
        // sleep runs before the final read, so a stroke saved again on leaving would show up in
        // the returned string.
        screen.resume();
        idle(500);
        screen.pause().stop().destroy();
        Thread.sleep(300);
        return strokeIds(0, 3);
    }

    /** Offline import: pauses save a page once; a later import adds to the page with new stroke ids. */
    @Test
    public void offlineImportKeepsEachStrokeOnceWithItsOwnId() throws Exception {
        Application app = app();
        StandInPen pen = linkedPen(app);
        // Here the pen links before any stroke is stored, unlike the first download test.
        link();
        pen.storeOffline(0, 3, new float[][]{{20, 20}, {30, 20}});
        pen.storeOffline(0, 3, new float[][]{{20, 30}, {30, 35}});
        // first is a literal such as "0:2 1:2", made only of digits, colons and spaces, so it can
        // begin the next regex. The earlier strokes must keep their counts, and the new stroke
        // must get id 2.
        String first = download("0:\\d+ 1:\\d+");
        assertTrue(first, first.matches("0:\\d+ 1:\\d+"));
        pen.storeOffline(0, 3, new float[][]{{40, 40}, {40, 50}});
        String second = download(first + " 2:\\d+");
        assertTrue(second, second.matches(first + " 2:\\d+"));
    }
}
