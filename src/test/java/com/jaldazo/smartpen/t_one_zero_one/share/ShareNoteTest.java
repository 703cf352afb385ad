/*
 * Robolectric tests that drive note and to-do sharing from start to finish. Helpers set up a
 * logged-in user, open a new keyboard-note editor, tap a named target in the latest share popup,
 * and read back the intent the app started. Each step pairs a share action, either a toolbar tap
 * or direct EmailShareCommon calls, with pick(), then checks the next started activity through
 * sent(). sent() takes that activity off Robolectric's started-activity queue, so each check must
 * follow exactly one pick that launches something. The first test also checks the share rows and
 * link rows written to the database.
 */
package com.jaldazo.smartpen.t_one_zero_one.share;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.AppInfo;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import stubs.ShareApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareNoteTest {

    /** A user without an e-mail address ("-1"), current and logged in. */
    static void user() {
        // The fourth argument is the e-mail value; "-1" makes the first Mail pick ask for an
        // address instead of sending.
        AppDriver.knownUser("u-37", "13800000037", "pw", "-1");
    }

    /** The state the business-memo list leaves before it opens a new keyboard note. */
    static Activity newKeyboardNote() throws Exception {
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        // The same book number is inserted and then read back, so the current book is the stored
        // row rather than the object built here.
        dao.InsertBooK(dao.initBook(20181, "Memo", 1, 1, 110, 154, "", ""));
        ApplicationResources.setCurBook(dao.IsBookExist(20181));
        // The memo record's table name must match the one looked up in the setCurClassType call
        // below, or the current class type is not the memo class.
        dao.InsertClassRecord("class_other_test", "Other", "c0", 0);
        dao.InsertClassRecord("class_memo_test", "Memo", "c1", 0);
        ApplicationResources.getInstance().initCommonObject();
        ApplicationResources.initCommonParameter();
        ApplicationResources.getInstance().setCurClassType(
                dao.getClassifyByTable("class_table_name=?", new String[]{"class_memo_test"}));
        // setup() runs the editor through create, start and resume; callers use whatever activity
        // AppDriver.follow returns as the editor.
        return AppDriver.follow(Robolectric.buildActivity(KeyBoardEnterActivity.class,
                new Intent().putExtra("intent_flag", "new_flag")).setup().get());
    }

    /** Taps the target named in the showing share/e-mail picker, on whichever page it is. */
    static void pick(String name) throws Exception {
        // Asserting that the popup is showing makes a stale or dismissed picker fail here rather
        // than in a later lookup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = popup.getContentView().findViewById(R.id.send_popup_view_pager);
        // Only pages the ViewPager currently holds as child views are searched; each page is a
        // GridView of AppInfo items matched by exact app name.
        for (int page = 0; page < pager.getChildCount(); page++) {
            GridView grid = (GridView) pager.getChildAt(page);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((AppInfo) grid.getAdapter().getItem(i)).getAppName())) {
                    // Position and id are both i, so a listener that reads either one sees the
                    // same index.
                    grid.performItemClick(grid, i, i);
                    AppDriver.waitFor(() -> true, 0);
                    return;
                }
            }
        }
        // Reached only when no page holds the name, so the failure names the missing target.
        fail("no " + name + " in the picker");
    }

    /**
     * Returns null when nothing was started since the last call; the tests use this to prove that
     * no app was launched.
     */
    static Intent sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of the file a share intent attaches. */
    static String attached(Intent intent) {
        // Takes the attachment Uri's path as a local file path and reads it as text, so it only
        // works for file-style stream Uris.
        return FileHelper.readTextFile(new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
    }

    /** A note goes out by e-mail (address asked first), to WeChat Moments and to another app. */
    @Test
    public void noteIsSharedByMailWeChatAndOtherApps() throws Exception {
        // The server comes up before anything else because, as the sync tests note, Constants
        // reads its host only once, on first use.
        AppDriver.server();
        Application app = RuntimeEnvironment.getApplication();
        ShareApps.installMail(app);
        ShareApps.installOther(app, "Notebook");
        // WeChat is installed under the send_friend label; the later pick of circle_of_friends
        // still reaches its entry activity.
        ShareApps.installWeChat(app, app.getString(R.string.send_friend));
        user();
        Activity editor = newKeyboardNote();
        ((EditText) AppDriver.view(editor, "text_edit_id")).setText("Quarterly plan\nQ3");

        // First mail attempt: with no stored address, picking Mail opens the address dialog
        // instead of sending.
        AppDriver.tap(editor, "send_email_id");
        pick("Mail");
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_enter_email)).setText("tester");
        ((EditText) ask.findViewById(R.id.edit_enter_email_tail)).setText("example.com");
        ask.findViewById(R.id.bt_ed_dialog_ok).performClick();
        assertEquals("tester@example.com", ApplicationResources.getCurUser(app).getEmail());
        assertNull(sent());

        // Second attempt: the address is now stored, so picking Mail sends at once, with the
        // address as EXTRA_EMAIL[0] and the note text as the attached file.
        AppDriver.tap(editor, "send_email_id");
        pick("Mail");
        Intent mail = sent();
        assertEquals(ShareApps.MAIL_ACTIVITY, mail.getComponent().getClassName());
        assertEquals("tester@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Quarterly plan\nQ3", attached(mail));

        AppDriver.tap(editor, "share_id");
        // Moments receives the note as extras on the entry activity rather than as an attached
        // file.
        pick(app.getString(R.string.circle_of_friends));
        Intent weChat = sent();
        assertEquals(ShareApps.WECHAT_ENTRY, weChat.getComponent().getClassName());
        assertEquals("weixin://sendreq?appid=YOUR_WX_APP_ID", weChat.getStringExtra("_mmessage_content"));
        assertEquals("Quarterly plan\nQ3", weChat.getStringExtra("_wxtextobject_text"));

        AppDriver.tap(editor, "share_id");
        // Picking "more" opens a second picker of other apps, so pick runs twice and the second
        // call finds the newest popup.
        pick(app.getString(R.string.more));
        pick("Notebook");
        Intent other = sent();
        assertEquals(ShareApps.OTHER_ACTIVITY, other.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals("Quarterly plan\nQ3", attached(other));

        Classify note = ApplicationResources.getInstance().getCurClassify();
        List<Share> shares = ApplicationResources.myDataBaseSQliteService.getShareFileList();
        int mails = 0;
        for (Share share : shares) {
            assertEquals(note.getInputID(), share.getInputId());
            // Share rows of type 1 are counted as mails; every row, whatever its type, must belong
            // to the current note's input id.
            mails += share.getShareType() == 1 ? 1 : 0;
            List<Relevance> links = ApplicationResources.myDataBaseSQliteService.getRelevanceList("share_link_table",
                    "child_class_id=? AND child_class_table=?", new String[]{String.valueOf(share.getId()), "share_table"});
            // Each share row must have exactly one link row in share_link_table, and that link
            // must point to the current note as its main class.
            assertEquals(1, links.size());
            assertEquals(note.getId(), links.get(0).getMainClassID());
        }
        // The check allows one or two type-1 rows, so it leaves open whether the address-prompt
        // attempt wrote a row; exactly two other rows stand for the Moments and Notebook shares.
        assertTrue(mails >= 1);
        assertEquals(2, shares.size() - mails);
    }

    static Schedule toDo(int inputId, String file, byte[] screenShot) {
        Schedule toDo = new Schedule();
        toDo.setInputId(inputId);
        toDo.setInputType(screenShot == null ? 2 : 1);
        toDo.setChildFileName(file);
        toDo.setMainFileName(file);
        toDo.setScreenShot(screenShot);
        return toDo;
    }

    static void share(Activity activity, List<Classify> notes, List<Schedule> toDos, String target) throws Exception {
        // The branch depends only on whether notes is null, so an empty note list, as in the last
        // step of the second test, still goes through initSendData.
        if (notes != null) {
            EmailShareCommon.initSendData(notes);
        } else {
            EmailShareCommon.initScheduleData(toDos);
        }
        // The popup is anchored on the activity's decor view and given the "onShare" tag before
        // the target is picked.
        EmailShareCommon.InitPopupWindow(activity, activity.getWindow().getDecorView(), "onShare");
        AppDriver.waitFor(() -> true, 0);
        pick(target);
    }

    /**
     * A to-do share sends the to-do, not the note shared before it, to the app picked from the
     * list shown; WeChat gets a thumbnail under its 64 KB limit; without WeChat its place is an
     * app's; "more" lists every app; a share with nothing selected sends nothing.
     */
    @Test
    public void toDoSharesSendWhatWasPickedFromTheListShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        user();
        ShareApps.installWeChat(app, app.getString(R.string.send_friend));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Classify note = new Classify();
        note.setInputType(2);
        note.setInputID(5);
        note.setChildFileName("input_5");
        FileHelper.writeTextFile(new File(Constants.getInputFilePath(), "input_5.txt"), "Old meeting");
        FileHelper.writeTextFile(new File(Constants.getScheduleFilePath(), "sch_6.txt"), "Buy milk");
        // Only WeChat is installed, and a note is shared first so that the to-do share below can
        // be checked against it.
        share(activity, Collections.singletonList(note), null, app.getString(R.string.send_friend));
        assertTrue(((Uri) sent().getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("input_5.txt"));

        // The to-do share must attach sch_6.txt, not the input_5.txt file from the share before
        // it, and must record a share row with main file name sch_6.
        share(activity, null, Collections.singletonList(toDo(6, "sch_6", null)), app.getString(R.string.send_friend));
        Intent toWeChat = sent();
        assertEquals(ShareApps.WECHAT_PACKAGE, toWeChat.getComponent().getPackageName());
        assertTrue(((Uri) toWeChat.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("sch_6.txt"));
        Share last = ApplicationResources.myDataBaseSQliteService.getShareFromTable("input_id=?", new String[]{"6"});
        assertEquals("sch_6", last.getMainFileName());

        // Pixels from a seeded Random are hard to compress, so the encoded image stays large (600
        // × 600 × 4 = 1,440,000 raw bytes) and the thumbnail limit is really exercised; seed 1
        // keeps the run repeatable.
        Bitmap page = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                page.setPixel(x, y, random.nextInt());
            }
        }
        byte[] image = Utils.Bitmap2Bytes(page);
        share(activity, null, Collections.singletonList(toDo(7, "sch_7", image)), app.getString(R.string.circle_of_friends));
        Intent moments = sent();
        assertEquals(ShareApps.WECHAT_ENTRY, moments.getComponent().getClassName());
        byte[] thumb = moments.getByteArrayExtra("_wxobject_thumbdata");
        // 65536 bytes is the 64 KB limit; the thumbnail must be non-empty and within it.
        assertTrue(thumb.length > 0 && thumb.length <= 65536);

        // With WeChat removed, the microblog app installed as an ordinary app fills its slot and
        // can be picked straight from the first list.
        ShareApps.uninstallWeChat(app);
        ShareApps.installOther(app, app.getString(R.string.microblog));
        share(activity, null, Collections.singletonList(toDo(6, "sch_6", null)), app.getString(R.string.microblog));
        assertEquals(ShareApps.OTHER_ACTIVITY, sent().getComponent().getClassName());
        // Picking "more" lists the installed apps in a second picker, where the same microblog app
        // is picked again.
        share(activity, null, Collections.singletonList(toDo(6, "sch_6", null)), app.getString(R.string.more));
        pick(app.getString(R.string.microblog));
        assertEquals(ShareApps.OTHER_ACTIVITY, sent().getComponent().getClassName());
        // An empty note list must not start any activity.
        share(activity, new ArrayList<Classify>(), null, app.getString(R.string.microblog));
        assertNull(sent());
    }
}
