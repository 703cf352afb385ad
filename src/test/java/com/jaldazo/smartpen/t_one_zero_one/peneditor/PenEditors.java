package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.DatabaseManager;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.PenCommAgent;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the pen editor the way the app does (a pen stroke while the home screen is in front)
 * and writes with the pen: strokes go in as live 17-byte dot packets through the path the
 * service's TX notification takes (PenCommAgent.processDots -> StrokeCorrector -> listener).
 */
final class PenEditors {

    static final int BOOK = 0;

    private PenEditors() {
    }

    /**
     * App start, then the home screen (login -> home is the login tests' job); a stroke on a page
     * opens the editor, which the controller returned runs through its lifecycle.
     */
    static ActivityController<SmartPenEnterActivity> open(int page) throws Exception {
        AppDriver.launch();
        ApplicationResources.isPenJump = false;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        write(page, 20, 20, 22, 20);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartPenEnterActivity.class.getName(), next.getComponent().getClassName());
        return reopen(next);
    }

    /** The editor started with that intent, as the system starts it. */
    static ActivityController<SmartPenEnterActivity> reopen(Intent intent) throws Exception {
        ActivityController<SmartPenEnterActivity> editor =
                Robolectric.buildActivity(SmartPenEnterActivity.class, intent).setup();
        AppDriver.waitFor(() -> true, 0);
        return editor;
    }

    /** One stroke through the given points (pen units; pairs x,y), steps of about half a unit in between. */
    static void write(int page, float... xy) throws Exception {
        writeIn(BOOK, page, xy);
    }

    /** The same in another pen notebook (0 and 21 are the app's). */
    static void writeIn(int book, int page, float... xy) throws Exception {
        java.util.List<float[]> points = new java.util.ArrayList<>();
        for (int i = 0; i + 3 < xy.length; i += 2) {
            float dx = xy[i + 2] - xy[i], dy = xy[i + 3] - xy[i + 1];
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / 0.5));
            for (int s = 0; s < steps; s++) {
                points.add(new float[]{xy[i] + dx * s / steps, xy[i + 1] + dy * s / steps});
            }
        }
        points.add(new float[]{xy[xy.length - 2], xy[xy.length - 1]});
        float[] first = points.get(0), last = points.get(points.size() - 1);
        // the pen's first packet of a stroke is swallowed by the agent, so it comes twice
        send(book, page, first, 500);
        for (float[] p : points) {
            send(book, page, p, 500);
        }
        send(book, page, last, 0);
        AppDriver.waitFor(() -> true, 0);
    }

    private static int counter;

    private static void send(int book, int page, float[] p, int force) {
        // angle 0: the agent moves the tip by -2.74 / +0.83 units
        float x = p[0] + 2.74f, y = p[1] - 0.83f;
        int xi = (int) x, yi = (int) y;
        int xf = Math.min(127, Math.round((x - xi) * 128)), yf = Math.min(127, Math.round((y - yi) * 128));
        long ms = System.currentTimeMillis();
        int sec = (int) ((ms / 1000) & 0x7FFFFF);
        byte[] b = new byte[17];
        b[0] = (byte) counter++;
        b[1] = (byte) book;
        b[2] = (byte) page;
        b[3] = (byte) xi;
        b[4] = (byte) xf;
        b[5] = (byte) yi;
        b[6] = (byte) yf;
        b[7] = (byte) force;
        b[8] = (byte) (force >> 8);
        b[9] = (byte) sec;
        b[10] = (byte) (sec >> 8);
        b[11] = (byte) (sec >> 16);
        b[13] = (byte) (ms % 1000);
        b[14] = (byte) ((ms % 1000) >> 8);
        PenCommAgent.GetInstance().processDots(b);
    }

    /** A private field of an app object (popups the screens keep to themselves). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @SuppressWarnings("unchecked")
    static <T> T staticField(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    /** Draws a view once, as the screen does before the user touches it. */
    static void drawn(android.view.View view) {
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Taps a view of a popup window's content. */
    static void tapIn(android.widget.PopupWindow popup, String idName) throws Exception {
        android.view.View root = popup.getContentView();
        root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()))
                .performClick();
        AppDriver.waitFor(() -> true, 0);
    }

    /** The fragment shown in the editor's page area. */
    static android.app.Fragment page(SmartPenEnterActivity editor) {
        return editor.getFragmentManager().findFragmentById(com.jaldazo.smartpen.t_one_zero_one.R.id.id_edit_fragment);
    }

    /** Rows of a query on the app's database. */
    static int count(String sql, String... args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Waits for the service's save threads (saveData / DeleteStroke) to reach the table. */
    static void waitForRows(String table, int rows) throws Exception {
        AppDriver.waitFor(() -> count("SELECT count(*) FROM " + table) == rows, 5000);
    }
}
