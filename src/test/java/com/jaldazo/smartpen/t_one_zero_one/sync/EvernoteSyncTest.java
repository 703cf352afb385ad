/*
 * Robolectric tests for Evernote account binding and the upload that the repeating alarm drives.
 * Each test installs an EvernoteServer object that records its calls and holds the notebooks and
 * notes it receives. bind() opens the data-sync screen, taps the Evernote row, completes sign-in
 * and waits until the account label shows the name. fire() sends the scheduler broadcast directly
 * and reports whether a listNotebooks call followed. network() sets the active connection type
 * that the Wi-Fi-only check reads.
 */
package com.jaldazo.smartpen.t_one_zero_one.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evernote.client.android.EvernoteSession;
import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.DataSynchronizationActivity;
import com.jaldazo.smartpen.t_one_zero_one.task.RepeatTaskScheduler;
import com.jaldazo.smartpen.t_one_zero_one.utils.ScreenShot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.EvernoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvernoteSyncTest {

    static ShadowAlarmManager.ScheduledAlarm alarm() {
        Application app = RuntimeEnvironment.getApplication();
        // peekNextScheduledAlarm leaves the alarm scheduled, so repeated calls keep returning the
        // same alarm for repeated sends.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    static String account(DataSynchronizationActivity sync) {
        return ((TextView) AppDriver.view(sync, "synchronization_evernote_accounts")).getText().toString();
    }

    /** The data-sync screen, its Evernote row tapped and the sign-in completed on the stand-in. */
    static DataSynchronizationActivity bind(EvernoteServer evernote) throws Exception {
        DataSynchronizationActivity sync = Robolectric.buildActivity(DataSynchronizationActivity.class).setup().get();
        // Before binding, the label must read not_synchronized; the wait below then allows up to
        // 10 s for the account name to replace it.
        assertEquals(sync.getString(R.string.not_synchronized), account(sync));
        AppDriver.tap(sync, "synchronization_Evernote");
        evernote.finishLogin(sync, "evernote-tester");
        AppDriver.waitFor(() -> "evernote-tester".equals(account(sync)), 10000);
        return sync;
    }

    static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A negative type means no active network (null info); any other value gives a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static int lists(EvernoteServer evernote) {
        // Each upload attempt is taken to start with a listNotebooks call, so this count rising
        // marks an upload that reached the server object.
        return java.util.Collections.frequency(evernote.calls, "listNotebooks");
    }

    /** Sends the broadcast the upload alarm sends; true when the upload asked the stand-in. */
    static boolean fire(EvernoteServer evernote) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int before = lists(evernote);
        // Sends the same broadcast the alarm's PendingIntent carries, so no alarm needs to be
        // scheduled, as in the no-session case.
        app.sendBroadcast(new Intent(app, RepeatTaskScheduler.class).setAction(RepeatTaskScheduler.ACTION));
        long end = System.currentTimeMillis() + 1500;
        // Polls every 20 ms for up to 1.5 s and stops early once the count rises; a false result
        // therefore always costs the full 1.5 s.
        while (lists(evernote) == before && System.currentTimeMillis() < end) {
            AppDriver.waitFor(() -> true, 0);
            Thread.sleep(20);
        }
        return lists(evernote) > before;
    }

    /** Bind an Evernote account, turn Wi-Fi-only off, and the upload alarm sends page images. */
    @Test
    public void boundAccountUploadsPageImagesOnTheAlarm() throws Exception {
        EvernoteServer evernote = new EvernoteServer().install();
        DataSynchronizationActivity sync = bind(evernote);
        assertTrue(EvernoteSession.getInstance().isLoggedIn());
        // Binding schedules the upload alarm, and its saved intent targets RepeatTaskScheduler.
        assertEquals(RepeatTaskScheduler.class.getName(),
                shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());

        // Turns Wi-Fi-only off, so the upload below runs whatever the network type.
        AppDriver.tap(sync, "synchronization_data_wifi_layout");
        ScreenShot.saveMyBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "page_1");
        // The first send must create one notebook named after the app; the second must add one
        // note to that notebook with a PNG resource.
        alarm().operation.send();
        AppDriver.waitFor(() -> evernote.notebooks.size() == 1, 10000);
        assertEquals(sync.getString(R.string.app_name), evernote.notebooks.get(0).getName());
        alarm().operation.send();
        AppDriver.waitFor(() -> evernote.notes.size() == 1, 10000);
        assertEquals(evernote.notebooks.get(0).getGuid(), evernote.notes.get(0).getNotebookGuid());
        assertEquals("image/png", evernote.notes.get(0).getResources().get(0).getMime());
    }

    /** The alarm uploads only with a session, and in Wi-Fi-only mode (the default) only on Wi-Fi. */
    @Test
    public void sessionAndWifiOnlyModeGateTheUpload() throws Exception {
        EvernoteServer evernote = new EvernoteServer().install();
        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi but no session: no upload.
        assertFalse(fire(evernote));
        bind(evernote);
        network(ConnectivityManager.TYPE_MOBILE);
        // Session but mobile data with the default Wi-Fi-only mode: still no upload; only Wi-Fi
        // below lets it through.
        assertFalse(fire(evernote));
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(fire(evernote));
        AppDriver.waitFor(() -> evernote.notebooks.size() == 1, 10000);
    }

    /** The account dialog signs in again with another account or unbinds; no network, no sign-in. */
    @Test
    public void accountDialogSwitchesAndUnbinds() throws Exception {
        EvernoteServer evernote = new EvernoteServer().install();
        DataSynchronizationActivity sync = bind(evernote);
        // Tapping the row while an account is bound opens the account dialog instead of starting
        // sign-in.
        AppDriver.tap(sync, "synchronization_Evernote");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.account_dialog_select_different_account).performClick();
        // The main looper is idled so that the dialog dismissal and the fragment transaction have
        // run before they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNotNull(sync.getSupportFragmentManager().findFragmentByTag("EvernoteDialogFragment"));
        evernote.finishLogin(sync, "second-account");
        AppDriver.waitFor(() -> "second-account".equals(account(sync)), 10000);

        AppDriver.tap(sync, "synchronization_Evernote");
        // Unbinding must log out, reset the label and show the evernote_quit toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.account_dialog_unbind).performClick();
        assertFalse(EvernoteSession.getInstance().isLoggedIn());
        assertEquals(sync.getString(R.string.not_synchronized), account(sync));
        assertEquals(sync.getString(R.string.evernote_quit), ShadowToast.getTextOfLatestToast());
        // A pause and resume must not bring the old account name back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sync);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sync);
        assertEquals(sync.getString(R.string.not_synchronized), account(sync));

        // With no network, tapping the row shows the network_unavailable alert and leaves the
        // session logged out.
        network(-1);
        AppDriver.tap(sync, "synchronization_Evernote");
        assertEquals(sync.getString(R.string.network_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(EvernoteSession.getInstance().isLoggedIn());
    }
}
