package com.jaldazo.smartpen.t_one_zero_one.notebooks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.mysql.DatabaseManager;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reaches the main screen as a person does after a local login, and reads the database. */
public final class Home {

    private Home() {
    }

    /**
     * A phone with BLE; the user row LoginActivity stores after a server login, then a login
     * through the form with it (a known local user does not ask the server).
     */
    public static MainActivity login() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity login = AppDriver.launchPastGuide();
        Users user = new Users();
        user.setUserId("1");
        user.setLogin("13800000000");
        user.setPassword("secret1");
        user.setEmail("me@example.com");
        ApplicationResources.myDataBaseSQliteService.RegisterUser(user);
        ((EditText) AppDriver.view(login, "user_name_id")).setText("13800000000");
        ((EditText) AppDriver.view(login, "login_enter_password")).setText("secret1");
        Activity main = AppDriver.tap(login, "login_Landing");
        assertTrue(main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** The pen writes on a page of a pen notebook: its first dot opens the page in the editor. */
    public static ActivityController<? extends Activity> penTouches(MainActivity main, int book, int page) throws Exception {
        main.isIntentToOidActivity = false;
        Dot dot = new Dot();
        dot.BookID = book;
        dot.PageID = page;
        main.onCallBack(dot);
        return next(main);
    }

    /** The activity the screen started, built with its controller (to pause and end it later). */
    public static ActivityController<? extends Activity> next(Activity from) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no screen opened", next);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Types a note in the keyboard editor the screen opened, then leaves it (it saves on pause). */
    public static void typeNote(Activity from, String text) throws Exception {
        ActivityController<? extends Activity> editor = next(from);
        ((EditText) AppDriver.view(editor.get(), "text_edit_id")).setText(text);
        editor.pause().stop().destroy();
    }

    /** Pen strokes (down, moves, up) on the open pen editor. */
    public static void write(int book, int page, int... xy) {
        BluetoothListener pen = (BluetoothListener) ApplicationResources.gCurCenterFragment;
        for (int i = 0; i < xy.length; i += 2) {
            Dot.DotType type = i == 0 ? Dot.DotType.PEN_DOWN
                    : i == xy.length - 2 ? Dot.DotType.PEN_UP : Dot.DotType.PEN_MOVE;
            pen.onCallBack(new Dot(i, 0, 0, book, page, System.currentTimeMillis(), xy[i], xy[i + 1],
                    0, 0, type == Dot.DotType.PEN_UP ? 0 : 200, 0, type));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The row view (by id name) at an adapter position of a list on the screen. */
    public static View row(Activity activity, String listId, int position, String rowId) {
        RecyclerView list = AppDriver.view(activity, listId);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return rowId == null ? holder.itemView : holder.itemView.findViewById(
                activity.getResources().getIdentifier(rowId, "id", activity.getPackageName()));
    }

    /** Taps a button of the dialog on top. */
    public static void dialogTap(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id",
                dialog.getContext().getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String classTable(int classId) {
        return Constants.getClassTableName(Constants.getCustomerId(classId));
    }

    public static void exec(String sql, Object... args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.execSQL(sql, args);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** One column of every row of a query, as text. */
    public static List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return out;
    }
}
