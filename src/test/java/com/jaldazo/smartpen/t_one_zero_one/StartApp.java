package com.jaldazo.smartpen.t_one_zero_one;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jaldazo.smartpen.t_one_zero_one.dialog.MyProcessDialog;
import com.jaldazo.smartpen.t_one_zero_one.peneditor.PenEditors;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import stubs.EvernoteServer;
import stubs.ShareApps;
import stubs.StandInPen;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric is its host. Builds the Application from the manifest,
 * starts the account, OCR and Evernote stand-ins, the share apps and the stand-in pen (advertising, to be paired), launches the launcher activity, follows the screens it opens,
 * prints the visible texts of the screen it reaches and writes a screenshot to target/start.png.
 * The person at the screen grants the permissions the app asks for, and may take steps in turn,
 * -Dstart.taps=step,step,... (after each, the loading dialog is waited out, the screen opened is
 * followed and a screen that closes gives way to the one under it; a line names step and screen):
 *   id              tap the view with that id name (on the screen, else in the popup window or
 *                   dialog on top)
 *   id=text         type the text into that field
 *   row=listId/n    tap row n of that list
 *   pen=book/page/x1 y1 x2 y2 ...   write that stroke with the stand-in pen (pen units)
 *   touch=x y       touch the pen canvas there (pen units)
 *   wait=ms         let that much time pass
 * -Dstart.user=phone:password puts that account on the account stand-in, to log in with.
 * The phone's storage is mounted, and its media player knows each recording by its stored length.
 * Run with: mvn test -Dtest=StartApp   (not part of the normal test run)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("== account stand-in: " + AppDriver.server().host());
        System.out.println("== OCR stand-in: " + AppDriver.ocr().host());
        System.out.println("== Evernote stand-in: " + new EvernoteServer().install().host());
        Application app = RuntimeEnvironment.getApplication();
        ShareApps.installMail(app);
        ShareApps.installOther(app, "Notebook");
        ShareApps.installWeChat(app, app.getString(R.string.send_friend));
        AppDriver.mailApp();
        System.out.println("== share apps: Mail, WeChat, Notebook, Gmail");
        System.out.println("== stand-in pen: " + StandInPen.NAME + " " + StandInPen.MAC);
        StandInPen pen = StandInPen.install(RuntimeEnvironment.getApplication());
        // The property must be "phone:password". An empty or unset property splits to one part,
        // and then no account is added.
        String[] user = System.getProperty("start.user", "").split(":");
        if (user.length == 2) {
            AppDriver.server().addUser(user[0], user[1]);
            System.out.println("== account on the stand-in: " + user[0]);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // the phone's storage, where recordings go
        // the host's media player knows a recording by the length the app stored for it (dtime, ms)
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String name : AppDriver.column("SELECT record_file_name FROM record_table")) {
                if (DataSource.toDataSource(Constants.getRecordFilePath() + "/" + name + ".amr").equals(source)) {
                    // dtime is parsed as whole milliseconds.
                    return new ShadowMediaPlayer.MediaInfo(Integer.parseInt(AppDriver.column(
                            "SELECT dtime FROM record_table WHERE record_file_name=?", name).get(0)), 0);
                }
            }
            return null;
        });
        Activity activity = AppDriver.launch();
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(activity);
        // An unset property splits to a single empty step, which the check below skips.
        for (String step : System.getProperty("start.taps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            // The value is the text after the first '='. A step with no '=' gets -1 from indexOf,
            // so its value is the whole step. For example, "wait=500" gives "500".
            String value = step.substring(step.indexOf('=') + 1);
            if (step.startsWith("pen=")) {
                // A pen step of "3/12/1 2 3 4" writes in book 3, page 12, through the points (1,2)
                // and (3,4).
                String[] at = value.split("/");
                float[] xy = numbers(at[2]);
                // xy.length / 2 rounds down, so an odd last number is dropped.
                float[][] points = new float[xy.length / 2][];
                for (int i = 0; i < points.length; i++) {
                    points[i] = new float[]{xy[2 * i], xy[2 * i + 1]};
                }
                pen.writeStroke(Integer.parseInt(at[0]), Integer.parseInt(at[1]), points);
                // The app handles the stroke before the next step runs.
                AppDriver.idle(0);
            } else if (step.startsWith("touch=")) {
                View canvas = ((ViewGroup) find(activity, "oid_canvas_layout")).getChildAt(0);
                float[] at = PenEditors.toScreen(numbers(value)[0], numbers(value)[1]);
                // A touch is sent as DOWN then UP at the same point. The main looper is idled
                // after each, so the app handles DOWN before UP arrives.
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    long now = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
                    canvas.dispatchTouchEvent(event);
                    event.recycle();
                    ShadowLooper.idleMainLooper();
                }
            } else if (step.startsWith("wait=")) {
                // the app times some things by the wall clock and timer threads, others by the main looper
                Thread.sleep(Long.parseLong(value));
                // The same span is also passed on the main looper.
                AppDriver.idle(Long.parseLong(value));
            } else if (step.startsWith("row=")) {
                String[] row = value.split("/");
                View list = find(activity, row[0]);
                int position = Integer.parseInt(row[1]);
                // An AdapterView gets an item click whose id is the same as its position. Any
                // other list is tapped through the row view itself.
                if (list instanceof AdapterView) {
                    ((AdapterView<?>) list).performItemClick(null, position, position);
                } else {
                    AppDriver.row(activity, row[0], position).performClick();
                }
            } else if (step.contains("=")) {
                ((TextView) find(activity, step.substring(0, step.indexOf('=')))).setText(value);
            } else {
                find(activity, step).performClick();
            }
            // The loading dialog is waited out and the screen followed twice. A screen opened in
            // the first round may send its own request, and the second round lets that request
            // finish and follows where it leads.
            for (int i = 0; i < 2; i++) {
                // a server request shows the loading dialog until its answer, on this screen or the one it opens
                AppDriver.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof MyProcessDialog)
                        || !ShadowDialog.getLatestDialog().isShowing(), 10000);
                activity = AppDriver.follow(activity);
            }
            // A screen is compared by identity and pushed only when the step reached a different
            // one.
            if (activity != screens.peek()) {
                screens.push(activity);
            }
            // The launcher screen at the bottom of the stack is never popped, so activity always
            // has a screen even when that one is finishing.
            while (activity.isFinishing() && screens.size() > 1) {  // the screen under a closed one comes back
                screens.pop();
                activity = screens.peek();
                // The revealed screen runs its resume code, as on a phone when the screen above it
                // closes.
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
            }
            System.out.println("== step " + step + " -> " + activity.getClass().getSimpleName());
        }
        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap refuses a zero width or height, so a root that was never laid out still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.screenshot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /** The view with that id name on the screen, else in the popup window showing on top, else in the dialog on top. */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup or dialog is searched only while it is still showing, and only if the earlier
        // places found nothing.
        if (view == null && popup != null && popup.isShowing()) {
            view = popup.getContentView().findViewById(id);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return view == null && dialog != null && dialog.isShowing() ? dialog.findViewById(id) : view;
    }

    /** The numbers of a step, separated by spaces. */
    private static float[] numbers(String text) {
        // The text is trimmed and split on runs of spaces, so "1  2 " gives 1 and 2. An empty text
        // leaves one empty part, and parseFloat throws on it.
        String[] parts = text.trim().split(" +");
        float[] numbers = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Float.parseFloat(parts[i]);
        }
        return numbers;
    }

    /**
     * Prints the texts of visible views, depth first. A view that is not visible hides its whole
     * subtree. An empty text falls back to the hint, shown in parentheses.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
