package com.jaldazo.smartpen.t_one_zero_one.pen;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.RegisterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.StandInPen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenLinkTest {

    static Application app() throws Exception {
        AppDriver.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ApplicationResources.isBluetoothConnected = false;
        ApplicationResources.isManualDisconnect = false;
        idle(0);
        return app;
    }

    static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** J7: pen management's "search" opens the pen search; picking the pen found connects and remembers it. */
    @Test
    public void pairPenFromPenManagementSearch() throws Exception {
        Application app = app();
        ApplicationResources.lastConnectBlt = null;
        StandInPen pen = StandInPen.install(app);
        Activity manage = AppDriver.tap(Robolectric.buildActivity(CustomSmartPenManagementActivity.class).setup().get(),
                "register_unregister_id");
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.new_pen_serch).performClick();
        Activity search = AppDriver.follow(manage);
        assertTrue(search instanceof RegisterActivity);
        idle(1000);
        AppDriver.tap(search, "register_button_id");
        ListView list = AppDriver.view(search, "bluetooth_list");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        AppDriver.tap(search, "register_button_id");
        idle(1000);
        assertTrue(pen.isLinked());
        assertTrue(ApplicationResources.isBluetoothConnected);
        assertEquals(StandInPen.MAC, Constants.getData(app, "last_connect_mac", null));
    }
}
