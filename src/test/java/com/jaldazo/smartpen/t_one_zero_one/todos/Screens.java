package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;

import org.robolectric.android.controller.ActivityController;

/** Reaches the screens of this area from the main screen: the "My" page entries, a tapped screen. */
final class Screens {

    private Screens() {
    }

    /** From the main screen: title-bar menu -> "My" page -> the entry with that id name. */
    static ActivityController<? extends Activity> my(Activity main, String entry) throws Exception {
        // The title bar's back image on the main screen opens the "My" page.
        AppDriver.tap(main, "common_back_image_layout");
        return open(main, entry);
    }

    /** Taps a view and builds the activity it starts, keeping its controller (to pause it). */
    static ActivityController<? extends Activity> open(Activity from, String idName) throws Exception {
        AppDriver.view(from, idName).performClick();
        return AppDriver.next(from);
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
