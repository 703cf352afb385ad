package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the screens of this area from the main screen: the "My" page entries, a tapped screen, a mail app. */
final class Screens {

    static final String MAIL_PACKAGE = "com.google.android.gm";

    private Screens() {
    }

    /** From the main screen: title-bar menu -> "My" page -> the entry with that id name. */
    static ActivityController<? extends Activity> my(Activity main, String entry) throws Exception {
        AppDriver.tap(main, "common_back_image_layout");
        return open(main, entry);
    }

    /** Taps a view and builds the activity it starts, keeping its controller (to pause it). */
    static ActivityController<? extends Activity> open(Activity from, String idName) throws Exception {
        AppDriver.view(from, idName).performClick();
        return AppDriver.next(from);
    }

    static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** A mail app on the phone (EmailShareCommon lists ACTION_SEND apps whose package has "gm"). */
    static void mailApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = MAIL_PACKAGE;
        info.activityInfo.name = MAIL_PACKAGE + ".ComposeActivity";
        info.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND, null).setType("*/*").addCategory(Intent.CATEGORY_DEFAULT), info);
    }
}
