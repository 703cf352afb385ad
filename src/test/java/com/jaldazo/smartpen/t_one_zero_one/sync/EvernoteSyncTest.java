package com.jaldazo.smartpen.t_one_zero_one.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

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

import stubs.EvernoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvernoteSyncTest {

    static ShadowAlarmManager.ScheduledAlarm alarm() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** J36: bind an Evernote account, turn Wi-Fi-only off, and the upload alarm sends page images. */
    @Test
    public void boundAccountUploadsPageImagesOnTheAlarm() throws Exception {
        EvernoteServer evernote = new EvernoteServer().install();
        DataSynchronizationActivity sync = Robolectric.buildActivity(DataSynchronizationActivity.class).setup().get();
        TextView account = AppDriver.view(sync, "synchronization_evernote_accounts");
        assertEquals(sync.getString(R.string.not_synchronized), account.getText().toString());

        AppDriver.tap(sync, "synchronization_Evernote");
        evernote.finishLogin(sync);
        AppDriver.waitFor(() -> EvernoteServer.USER_NAME.equals(account.getText().toString()), 10000);
        assertTrue(EvernoteSession.getInstance().isLoggedIn());
        assertEquals(RepeatTaskScheduler.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());

        AppDriver.tap(sync, "synchronization_data_wifi_layout");
        ScreenShot.saveMyBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "page_1");
        alarm().operation.send();
        AppDriver.waitFor(() -> evernote.notebooks.size() == 1, 10000);
        assertEquals(sync.getString(R.string.app_name), evernote.notebooks.get(0).getName());
        alarm().operation.send();
        AppDriver.waitFor(() -> evernote.notes.size() == 1, 10000);
        assertEquals(evernote.notebooks.get(0).getGuid(), evernote.notes.get(0).getNotebookGuid());
        assertEquals("image/png", evernote.notes.get(0).getResources().get(0).getMime());
    }
}
