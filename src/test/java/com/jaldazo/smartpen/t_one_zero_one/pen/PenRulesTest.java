package com.jaldazo.smartpen.t_one_zero_one.pen;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.RegisterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.PenCommAgent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInPen;

import static com.jaldazo.smartpen.t_one_zero_one.pen.PenLinkTest.app;
import static com.jaldazo.smartpen.t_one_zero_one.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenRulesTest {

    /** A 17-byte dot packet: x/y whole units plus 1/128 fractions, force, angle 0. */
    static byte[] packet(int book, int page, int x, int fx128, int y, int fy128, int force) {
        return new byte[]{0, (byte) book, (byte) page, (byte) x, (byte) fx128, (byte) y, (byte) fy128,
                (byte) force, (byte) (force >> 8), 1, 0, 0, 0, 0, 0, 0, 0};
    }

    /** PenCommAgent: the first packet of a stroke is swallowed, fractions become hundredths, the tip offset is taken off. */
    @Test
    public void dotPacketsBecomeStrokeDots() {
        List<Dot> dots = new ArrayList<>();
        PenCommAgent agent = new PenCommAgent();
        PenCommAgent.setTQLPenSignalListener(dots::add);
        for (int i = 0; i < 5; i++) {
            agent.processDots(packet(21, 4, 22 + i / 2, i % 2 * 64, 20, 0, 500));
        }
        agent.processDots(packet(21, 4, 24, 64, 20, 0, 0));
        StringBuilder types = new StringBuilder();
        for (Dot d : dots) {
            types.append(d.type).append(' ');
        }
        assertEquals("PEN_DOWN PEN_MOVE PEN_MOVE PEN_MOVE PEN_UP", types.toString().trim());
        Dot down = dots.get(0);
        assertEquals(21, down.BookID);
        assertEquals(4, down.PageID);
        assertEquals(500, down.force);
        // second packet: x 22 + 64/128 = 22.50, y 20.00; the tip at angle 0 lies 2.74 left and 0.83 below
        assertEquals(1976, down.x * 100 + down.fx);
        assertEquals(2083, down.y * 100 + down.fy);
        // a longer packet is not a dot; a pen-up with no stroke down gives nothing
        dots.clear();
        agent.processDots(new byte[18]);
        agent.processDots(packet(21, 4, 30, 0, 30, 0, 0));
        assertTrue(dots.isEmpty());
    }

    /** Pen search lists only named devices whose third AD structure is manufacturer data starting "1234", each once. */
    @Test
    public void penSearchListsOnlyToneSmartPens() throws Exception {
        Application app = app();
        StandInPen.install(app);
        Activity search = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        byte[] pen = {2, 1, 6, 3, 9, 'P', '1', 0x11, (byte) 0xFF, '1', '2', '3', '4', 0, 0};
        byte[] otherMaker = {2, 1, 6, 3, 9, 'P', '2', 0x11, (byte) 0xFF, '1', '2', '3', '5', 0, 0};
        byte[] notManufacturer = {2, 1, 6, 3, 9, 'P', '3', 0x11, 0x16, '1', '2', '3', '4', 0, 0};
        BluetoothDevice named = adapter.getRemoteDevice("00:11:22:33:44:01");
        shadowOf(named).setName("P1");
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:02");
        BluetoothDevice named2 = adapter.getRemoteDevice("00:11:22:33:44:03");
        shadowOf(named2).setName("P2");
        scan.onLeScan(named, -40, pen);
        scan.onLeScan(named, -40, pen);
        scan.onLeScan(unnamed, -40, pen);
        scan.onLeScan(named2, -40, otherMaker);
        scan.onLeScan(named2, -40, notManufacturer);
        idle(100);
        ListView list = AppDriver.view(search, "bluetooth_list");
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((BluetoothDevice) list.getAdapter().getItem(i)).getAddress());
        }
        assertTrue(listed.contains("00:11:22:33:44:01"));
        assertFalse(listed.contains("00:11:22:33:44:02"));
        assertFalse(listed.contains("00:11:22:33:44:03"));
        assertEquals(1, listed.size() - (listed.contains(StandInPen.MAC) ? 1 : 0));
        // advertising fields that run past the record: a 62-byte record filled by two long
        // fields, and one that ends after its first field
        byte[] longFields = new byte[62];
        longFields[0] = 30;
        longFields[31] = 30;
        scan.onLeScan(named2, -40, longFields);
        scan.onLeScan(named2, -40, new byte[]{2, 1, 6});
        // a pen found off the main thread is listed without the list view losing track of it
        idle(500);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        BluetoothDevice named4 = adapter.getRemoteDevice("00:11:22:33:44:04");
        shadowOf(named4).setName("P4");
        Thread finder = new Thread(() -> scan.onLeScan(named4, -40, pen));
        finder.start();
        finder.join();
        list.layout(0, 0, 720, 990);
        idle(100);
        listed.clear();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((BluetoothDevice) list.getAdapter().getItem(i)).getAddress());
        }
        assertTrue(listed.contains("00:11:22:33:44:04"));
    }

    /** Without Bluetooth LE the pen search opens and closes without scanning. */
    @Test
    public void penSearchWithoutBluetoothLe() throws Exception {
        Application app = app();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Robolectric.buildActivity(RegisterActivity.class).setup().destroy();
    }

    /** A pen that drops the link before it answers the offline list is not taken as linked by the search. */
    @Test
    public void penDroppedDuringSearchLinkIsNotSaved() throws Exception {
        Application app = app();
        StandInPen pen = StandInPen.install(app);
        Activity search = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idle(1000);
        AppDriver.tap(search, "register_button_id");
        ((ListView) AppDriver.view(search, "bluetooth_list")).performItemClick(null, 0, 0);
        AppDriver.tap(search, "register_button_id");
        idle(100);
        assertTrue(pen.isLinked());
        pen.disconnect();
        idle(11000);
        assertFalse(ApplicationResources.isBluetoothConnected);
        assertEquals(null, Constants.getData(app, "last_connect_mac", null));
        assertEquals(search.getString(R.string.reconnect), ((TextView) AppDriver.view(search, "register_button_id")).getText().toString());
    }

    /** A pen that drops the link is connected again after 5 s; the notification goes meanwhile. */
    @Test
    public void droppedLinkReconnects() throws Exception {
        Application app = app();
        StandInPen pen = StandInPen.install(app);
        ApplicationResources.lastConnectBlt = StandInPen.MAC;
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        assertTrue(ApplicationResources.isBluetoothConnected);
        pen.disconnect();
        idle(100);
        assertFalse(ApplicationResources.isBluetoothConnected);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(nm).getNotification(4608));
        idle(6000);
        assertTrue(pen.isLinked());
        assertTrue(ApplicationResources.isBluetoothConnected);
    }

    /** The pen's offline list size is read whole, also past 8 MiB (a third byte with its high bit set). */
    @Test
    public void largeOfflineListIsCounted() throws Exception {
        Application app = app();
        StandInPen pen = StandInPen.install(app);
        float[][] zigzag = new float[2500][];
        for (int i = 0; i < zigzag.length; i++) {
            zigzag[i] = new float[]{i % 2 == 0 ? 20 : 120, 20};
        }
        pen.storeOffline(21, 1, zigzag);
        assertTrue(pen.stored().size() * 17 >= 1 << 23);
        ApplicationResources.lastConnectBlt = StandInPen.MAC;
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        assertEquals(pen.stored().size(), ApplicationResources.mPenOfflineDataList);
    }

    /** Download refusals: a linked pen without offline data, then a pen that has gone away. */
    @Test
    public void downloadNeedsLinkedPenWithOfflineData() throws Exception {
        Application app = app();
        StandInPen pen = StandInPen.install(app);
        ApplicationResources.lastConnectBlt = StandInPen.MAC;
        PenManagementTest.link();
        Activity manage = Robolectric.buildActivity(CustomSmartPenManagementActivity.class).setup().get();
        AppDriver.tap(manage, "offline_data_id");
        assertEquals(manage.getString(R.string.no_exist_off_line), ShadowToast.getTextOfLatestToast());
        pen.disconnect();
        idle(100);
        AppDriver.tap(manage, "offline_data_id");
        assertEquals(manage.getString(R.string.smartpen_disconnect_cannot_download_offline), ShadowToast.getTextOfLatestToast());
    }
}
