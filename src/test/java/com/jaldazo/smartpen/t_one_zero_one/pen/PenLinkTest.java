/*
 * Robolectric tests for linking the app to a pen. One pairs a pen found by the search opened from
 * pen management; the other reconnects the last pen when the main screen starts. Both install a
 * StandInPen on the application and advance time with AppDriver.idle. They then check the pen's
 * link state, the static flags in ApplicationResources, the stored MAC, the status icon and a
 * notification. app() is shared with the other pen test classes through a static import.
 */
package com.jaldazo.smartpen.t_one_zero_one.pen;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.RegisterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInPen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenLinkTest {

    /**
     * The connection flags are static, so they are set back to not connected and not manually
     * disconnected; otherwise state left by an earlier test could be read as this test's.
     */
    static Application app() throws Exception {
        Application app = AppDriver.phone();
        ApplicationResources.isBluetoothConnected = false;
        ApplicationResources.isManualDisconnect = false;
        AppDriver.idle(0);
        return app;
    }

    /** Pen management's "search" opens the pen search; picking the pen found connects and remembers it. */
    @Test
    public void pairPenFromPenManagementSearch() throws Exception {
        Application app = app();
        // No pen is remembered, so the MAC stored at the end has to come from this pairing.
        ApplicationResources.lastConnectBlt = null;
        StandInPen pen = StandInPen.install(app);
        Activity manage = AppDriver.tap(Robolectric.buildActivity(CustomSmartPenManagementActivity.class).setup().get(),
                "register_unregister_id");
        // The management button opens a popup whose content view holds the entry that starts the
        // pen search.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.new_pen_serch).performClick();
        // follow returns the activity started from the management screen, which must be the search
        // screen.
        Activity search = AppDriver.follow(manage);
        assertTrue(search instanceof RegisterActivity);
        AppDriver.idle(1000);
        // The register button is tapped twice. The first tap comes before the list is read, and
        // the list must then hold exactly the one installed pen. The second tap comes after row 0
        // is chosen, and the link is checked after it.
        AppDriver.tap(search, "register_button_id");
        ListView list = AppDriver.view(search, "bluetooth_list");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(StandInPen.NAME, ((TextView) row.findViewById(R.id.pen_name)).getText().toString());
        assertEquals(StandInPen.MAC, ((TextView) row.findViewById(R.id.pen_address)).getText().toString());
        // Selects position 0, the only row, with no view passed.
        list.performItemClick(null, 0, 0);
        AppDriver.tap(search, "register_button_id");
        AppDriver.idle(1000);
        assertTrue(pen.isLinked());
        assertTrue(ApplicationResources.isBluetoothConnected);
        // The MAC is also persisted under last_connect_mac; the null default makes a missing key
        // fail.
        assertEquals(StandInPen.MAC, Constants.getData(app, "last_connect_mac", null));
    }

    /** On start the last pen reconnects: status icon, "pen connected" notification, offline-handwriting notice. */
    @Test
    public void reconnectLastPenOnStart() throws Exception {
        Application app = app();
        StandInPen pen = StandInPen.install(app);
        // One stored stroke on book 21 page 1 gives the pen offline data for the notice checked at
        // the end.
        pen.storeOffline(21, 1, new float[][]{{20, 20}, {30, 20}});
        // The remembered MAC is the pen that MainActivity is expected to reconnect to on start.
        ApplicationResources.lastConnectBlt = StandInPen.MAC;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView status = AppDriver.view(main, "common_status_image");
        // The icon is checked at two moments. At 300 ms the pen is linked but the icon still shows
        // connecting02. After another second the connected flag is set and the icon shows
        // connected.
        AppDriver.idle(300);
        assertTrue(pen.isLinked());
        assertEquals(R.mipmap.home_icon_connecting02, shadowOf(status.getDrawable()).getCreatedFromResId());
        AppDriver.idle(1000);
        assertTrue(ApplicationResources.isBluetoothConnected);
        assertEquals(R.mipmap.home_icon_connected, shadowOf(status.getDrawable()).getCreatedFromResId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(4608));
        assertEquals(View.VISIBLE, AppDriver.view(main, "offline_handwriting_notice_layout").getVisibility());
        // The notice is also saved as a message row whose message_info is the notice text.
        assertNotNull(ApplicationResources.myDataBaseSQliteService.getMessageFromTable("message_info=?",
                new String[]{app.getString(R.string.offline_handwriting_notice)}));
    }
}
