package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubs.StandInPen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the pen editor the way the app does and writes with the stand-in pen: the app starts,
 * the home screen links the last pen, a stroke on a page opens the editor, and every later
 * stroke reaches the editor as live dots on the pen's TX notification.
 */
public final class PenEditors {

    static final int BOOK = 0;

    private static StandInPen pen;

    private PenEditors() {
    }

    /**
     * App start, then the home screen (login -> home is the login tests' job) with the last pen
     * linked; a stroke on the page opens the editor, returned as a controller of its lifecycle.
     */
    static ActivityController<SmartPenEnterActivity> open(int page) throws Exception {
        AppDriver.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Static app state kept between tests; cleared so the home screen finds no live link and
        // no manual disconnect, and links the pen itself.
        ApplicationResources.isBluetoothConnected = false;
        ApplicationResources.isManualDisconnect = false;
        ApplicationResources.isPenJump = false;
        pen = StandInPen.install(app);
        ApplicationResources.lastConnectBlt = StandInPen.MAC;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Linking runs as posted work; idle long enough for it to finish before the assert.
        AppDriver.idle(1500);
        assertTrue(ApplicationResources.isBluetoothConnected);
        write(page, 20, 20, 22, 20);
        // The home screen only starts the editor by intent; it is taken from the shadow and built
        // here, as the system would.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartPenEnterActivity.class.getName(), next.getComponent().getClassName());
        return reopen(next);
    }

    /** The editor started with that intent, as the system starts it. */
    static ActivityController<SmartPenEnterActivity> reopen(Intent intent) throws Exception {
        ActivityController<SmartPenEnterActivity> editor =
                Robolectric.buildActivity(SmartPenEnterActivity.class, intent).setup();
        AppDriver.idle(0);
        return editor;
    }

    /** One stroke with the pen through the given points (pen units; pairs x,y) on that page. */
    static void write(int page, float... xy) {
        // Values go in pairs; an odd last value is dropped by the integer division, so 5 values
        // give 2 points.
        float[][] points = new float[xy.length / 2][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{xy[2 * i], xy[2 * i + 1]};
        }
        pen.writeStroke(BOOK, page, points);
        AppDriver.idle(0);
    }

    /** Pen units to the page canvas pixels, the mapping OidFragment draws with and the eraser tests. */
    public static float[] toScreen(float x, float y) {
        // With BG_WIDTH 100 and A5_WIDTH 135.47 the divisor is 135.47 / 1.3547 = 100, so x = 15
        // maps to 15 plus A5_X_OFFSET. The y offset is added twice.
        return new float[]{
                x * ApplicationResources.BG_WIDTH / (ApplicationResources.A5_WIDTH / 1.3547f) + ApplicationResources.A5_X_OFFSET,
                (y - ApplicationResources.ratio) * ApplicationResources.BG_HEIGHT / (ApplicationResources.A5_HEIGHT / 1.3758f)
                        + 2 * ApplicationResources.A5_Y_OFFSET};
    }

    /** A private field of an app object (popups the screens keep to themselves). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * As field, for a static field: null is passed to get in place of an owner.
     */
    @SuppressWarnings("unchecked")
    static <T> T staticField(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    /** Draws a view once, as the screen does before the user touches it. */
    static void drawn(View view) {
        // createBitmap throws for a zero width or height, which a view not yet laid out has, so
        // each side is at least 1.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    /** Taps a view of a popup window's content. */
    static void tapIn(PopupWindow popup, String idName) throws Exception {
        View root = popup.getContentView();
        // An unknown id name resolves to 0, which matches no view, so the click fails the test.
        root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()))
                .performClick();
        AppDriver.waitFor(() -> true, 0);
    }

    /** The fragment shown in the editor's page area. */
    static Fragment page(SmartPenEnterActivity editor) {
        return editor.getFragmentManager().findFragmentById(R.id.id_edit_fragment);
    }

    /** The number the query on the app's database gives (its first column of its first row). */
    static int count(String sql, String... args) {
        // The query must return at least one row with an integer in its first column; otherwise
        // this throws.
        return Integer.parseInt(AppDriver.column(sql, args).get(0));
    }
}
