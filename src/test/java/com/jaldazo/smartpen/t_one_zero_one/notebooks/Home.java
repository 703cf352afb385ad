package com.jaldazo.smartpen.t_one_zero_one.notebooks;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.mysql.DatabaseManager;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the notebook screens need besides AppDriver: a pen on a page, a typed note, strokes, class tables. */
public final class Home {

    private Home() {
    }

    /** The pen writes on a page of a pen notebook: its first dot opens the page in the editor. */
    public static ActivityController<? extends Activity> penTouches(MainActivity main, int book, int page) throws Exception {
        main.isIntentToOidActivity = false;
        Dot dot = new Dot();
        dot.BookID = book;
        dot.PageID = page;
        main.onCallBack(dot);
        return AppDriver.next(main);
    }

    /** Types a note in the keyboard editor the screen opened, then leaves it (it saves on pause). */
    public static void typeNote(Activity from, String text) throws Exception {
        // The editor the screen just started is taken from the started-activity queue.
        ActivityController<? extends Activity> editor = AppDriver.next(from);
        ((EditText) AppDriver.view(editor.get(), "text_edit_id")).setText(text);
        // The note is saved on pause, so it exists only after the editor has been left.
        editor.pause().stop().destroy();
    }

    /** Pen strokes (down, moves, up) on the open pen editor. */
    public static void write(int book, int page, int... xy) {
        BluetoothListener pen = (BluetoothListener) ApplicationResources.gCurCenterFragment;
        // xy holds x,y pairs. An odd length throws at xy[i + 1]. With 6 values: down, move, up. A
        // single pair gives only PEN_DOWN and never an up.
        for (int i = 0; i < xy.length; i += 2) {
            Dot.DotType type = i == 0 ? Dot.DotType.PEN_DOWN
                    : i == xy.length - 2 ? Dot.DotType.PEN_UP : Dot.DotType.PEN_MOVE;
            // The first argument is i, so the pairs are numbered 0, 2, 4. Pressure is 200 on every
            // dot except the up, which gets 0.
            pen.onCallBack(new Dot(i, 0, 0, book, page, System.currentTimeMillis(), xy[i], xy[i + 1],
                    0, 0, type == Dot.DotType.PEN_UP ? 0 : 200, 0, type));
        }
        // Runs whatever the dots posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Picks a template from the title drop-down. */
    public static void pick(Activity main, String name) throws Exception {
        AppDriver.tap(main, "common_fun_text_id");
        // findViewById returns the first view with that id; the assertion fails unless that entry
        // is the wanted template.
        TextView entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.brainstorming_text);
        assertEquals(name, entry.getText().toString());
        entry.performClick();
    }

    public static String classTable(int classId) {
        // The class id is mapped to a customer id, and that to the table name.
        return Constants.getClassTableName(Constants.getCustomerId(classId));
    }

    public static void exec(String sql, Object... args) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // closeDatabase runs in finally, so every open is paired with a close even when the SQL
        // throws.
        try {
            db.execSQL(sql, args);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
