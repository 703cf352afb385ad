package com.jaldazo.smartpen.t_one_zero_one;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a person does: from the launcher, granting what it asks for, tapping
 * views by their id names and following the screens it opens. Shared by the start and the tests.
 */
public final class AppDriver {

    private static AccountServer server;

    private AppDriver() {
    }

    /** The account stand-in, started once per JVM; Constants.HOST points at it. */
    public static synchronized AccountServer server() throws Exception {
        if (server == null) {
            server = new AccountServer(0).start();
            System.setProperty("smartpen.host", server.host());
        }
        return server;
    }

    /** Starts the launcher activity with every permission granted and follows where it goes. */
    public static Activity launch() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        return follow(Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get());
    }

    /** Launches and passes the first-run guide, ending on the login form. */
    public static Activity launchPastGuide() throws Exception {
        return tap(launch(), "guide_start_btn");
    }

    /** Follows the activities the screen starts, as the system would, to the one that stays. */
    public static Activity follow(Activity activity) throws Exception {
        for (int hop = 0; hop < 5; hop++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + millis + " ms");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String idName) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(idName, "id",
                activity.getPackageName()));
    }

    /** Taps the view with that id name and follows the screen it opens, if any. */
    public static Activity tap(Activity activity, String idName) throws Exception {
        view(activity, idName).performClick();
        return follow(activity);
    }
}
