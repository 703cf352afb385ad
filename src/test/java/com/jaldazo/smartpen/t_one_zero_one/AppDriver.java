package com.jaldazo.smartpen.t_one_zero_one;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jaldazo.smartpen.t_one_zero_one.activity.HandWritingRecognizeActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.AccountServer;
import stubs.OcrServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a person does: from the launcher, granting what it asks for, tapping
 * views by their id names and following the screens it opens. Shared by the start and the tests.
 */
public final class AppDriver {

    /** The mail app the share lists look for (EmailShareCommon takes ACTION_SEND apps whose package has "gm"). */
    public static final String MAIL_PACKAGE = "com.google.android.gm";
    /**
     * Activity name given to the resolve info added by mailApp.
     */
    public static final String MAIL_ACTIVITY = MAIL_PACKAGE + ".ComposeActivityGmail";

    private static AccountServer server;
    private static OcrServer ocr;

    private AppDriver() {
    }

    /** The account stand-in, started once per JVM; Constants.HOST points at it. */
    public static synchronized AccountServer server() throws Exception {
        if (server == null) {
            // Port 0 takes any free port; host() gives the real one.
            server = new AccountServer(0).start();
            // phone() calls this first, so the property is set before any screen starts.
            System.setProperty("smartpen.host", server.host());
        }
        return server;
    }

    /** The OCR stand-in, started once per JVM before the SDK reads its root URL (smartpen.ocr.host). */
    public static synchronized OcrServer ocr() throws Exception {
        if (ocr == null) {
            // Started with the same application id and key the app sends.
            ocr = new OcrServer(0, HandWritingRecognizeActivity.APPLICATION_ID,
                    HandWritingRecognizeActivity.APPLICATION_KEY).start();
            System.setProperty("smartpen.ocr.host", ocr.host());
        }
        return ocr;
    }

    /** The phone the app is made for: the account stand-in up, the manifest's permissions granted, Bluetooth LE. */
    public static Application phone() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, so no permission request stops the
        // flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return app;
    }

    /** Starts the launcher activity on that phone and follows where it goes. */
    public static Activity launch() throws Exception {
        Application app = phone();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first launcher activity is used; get(0) throws when the package has none.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // setup() runs the activity through create, start and resume.
        return follow(Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get());
    }

    /** Launches and passes the first-run guide, ending on the login form. */
    public static Activity launchPastGuide() throws Exception {
        return tap(launch(), "guide_start_btn");
    }

    /** Puts that mail app on the phone. */
    public static void mailApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = MAIL_PACKAGE;
        info.activityInfo.name = MAIL_ACTIVITY;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = MAIL_PACKAGE;
        // The label the share lists show.
        info.nonLocalizedLabel = "Gmail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND, null).setType("*/*").addCategory(Intent.CATEGORY_DEFAULT), info);
    }

    /** The user row LoginActivity stores after a server login: a user this phone knows logs in without the server. */
    public static Users knownUser(String userId, String phone, String password, String email) {
        Users user = new Users();
        user.setUserId(userId);
        user.setLogin(phone);
        user.setPassword(password);
        user.setEmail(email);
        // The stored row is returned.
        return ApplicationResources.myDataBaseSQliteService.RegisterUser(user);
    }

    /** Types the phone number and password into the login form and taps "log in" (a server login answers later). */
    public static void logIn(Activity login, String phone, String password) {
        ((EditText) view(login, "user_name_id")).setText(phone);
        ((EditText) view(login, "login_enter_password")).setText(password);
        view(login, "login_Landing").performClick();
    }

    /** From the start to the main screen, logged in through the form as a user this phone knows. */
    public static MainActivity loginToMain() throws Exception {
        Activity login = launchPastGuide();
        // Stored before log in is tapped, so the login finds the user on this phone without the
        // server.
        knownUser("1", "13800000000", "secret1", "me@example.com");
        logIn(login, "13800000000", "secret1");
        return (MainActivity) follow(login);
    }

    /** From the start to the main screen, a new account on the server logging in through the form. */
    public static MainActivity serverLoginToMain(String phone, String password) throws Exception {
        server().addUser(phone, password);
        Activity login = launchPastGuide();
        logIn(login, phone, password);
        // The server reply comes back on another thread; the login screen finishes once it has
        // been handled.
        waitFor(login::isFinishing, 10000);
        return (MainActivity) follow(login);
    }

    /** Follows the activities the screen starts, as the system would, to the one that stays. */
    public static Activity follow(Activity activity) throws Exception {
        // At most 5 screens are followed, so a pair of screens that keep opening each other cannot
        // loop forever.
        for (int hop = 0; hop < 5; hop++) {
            // Runs posted work first, so starts made from handlers are already recorded.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                // Starts made through the application context are recorded there, not on the
                // activity.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Intents without a component, such as share choices, are not followed.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // Lets the last screen finish its posted start-up work.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        // Wall-clock limit; the looper clock does not move here.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + millis + " ms");
            }
            // Runs tasks due now, such as callbacks posted back from other threads; delayed posts
            // need idle().
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Also runs work posted together with the change that met the condition.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until no HTTP call of the app is running (OkHttp names its worker thread after the
     * call's URL while it runs, its callback included), for up to 30 s.
     */
    public static void waitForServerReplies() {
        long end = System.currentTimeMillis() + 30000;
        // Done only after 3 checks in a row (about 150 ms) find no call running; after 30 s it
        // returns anyway, without an error.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("OkHttp http")) ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The activity the screen started, built with its controller (to pause and end it later). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no screen opened");
        }
        // The started intent must name its component.
        ActivityController<T> c = Robolectric.buildActivity(
                (Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The item view of a row of a list on the screen, laid out. */
    public static View row(Activity activity, String listId, int position) {
        RecyclerView list = view(activity, listId);
        ShadowLooper.idleMainLooper();
        // Measured and laid out at 1080 x 4000 px so holders exist; rows below that height get
        // none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position);
        }
        return holder.itemView;
    }

    /** Taps a button of the dialog on top. */
    public static void dialogTap(String idName) {
        // The latest dialog created, whether or not it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id",
                dialog.getContext().getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps entry i of the first page of the send/share picker that is showing. */
    public static void pick(int i) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewPager pager = content.findViewById(content.getResources().getIdentifier("send_popup_view_pager", "id",
                content.getContext().getPackageName()));
        // the pager fills its pages once attached to a window, as the adapter does here
        GridView page = (GridView) (pager.getChildCount() > 0 ? pager.getChildAt(0)
                : pager.getAdapter().instantiateItem(pager, 0));
        // Position i on page 0 is reported as index i. A null view is enough, as the picker's
        // listener uses only the position.
        page.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** One column of every row of a query on the app's database, as text. */
    public static List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        // Every open is paired with the close in finally, also when the query throws.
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

    /** Lets that much time pass on the main looper's clock (delayed posts: pen timers, animations). */
    public static void idle(long millis) {
        // Moves the looper clock forward, so delayed posts that fall due run; idleMainLooper does
        // not do this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String idName) {
        // Unchecked cast: a view of another type throws ClassCastException where the result is
        // assigned.
        return (T) activity.findViewById(activity.getResources().getIdentifier(idName, "id",
                activity.getPackageName()));
    }

    /** Taps the view with that id name and follows the screen it opens, if any. */
    public static Activity tap(Activity activity, String idName) throws Exception {
        view(activity, idName).performClick();
        // Also returns the same activity when the tap opens nothing.
        return follow(activity);
    }
}
