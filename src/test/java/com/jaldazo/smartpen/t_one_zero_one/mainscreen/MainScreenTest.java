/*
 * Drives the main screen under Robolectric after a login. It checks which fragment
 * ApplicationResources.gCurGeneralFragment holds after each tab or title-bar tap, and which
 * activity each title-bar button starts. The back-key test relies on ProcessExitRunner storing the
 * exit status in the smartpen.exit property instead of stopping the JVM, so it clears that
 * property first and reads it afterwards.
 */
package com.jaldazo.smartpen.t_one_zero_one.mainscreen;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.HistoryActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.RegisterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.HomeView;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MyOwnView;
import com.jaldazo.smartpen.t_one_zero_one.fragment.TemplateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * System.exit is intercepted only in instrumented classes, so the common package is instrumented;
 * an exit made there is then recorded instead of ending the test JVM.
 */
@RunWith(ProcessExitRunner.class)
@Config(instrumentedPackages = "com.jaldazo.smartpen.t_one_zero_one.common")
public class MainScreenTest {

    /** The home tab first, the template tab, the "My" page from the menu and back, history and pen status in the title bar. */
    @Test
    public void tabsAndTitleBarReachTheirScreens() throws Exception {
        MainActivity main = AppDriver.serverLoginToMain("13700000001", "secret0");
        assertTrue(ApplicationResources.gCurGeneralFragment instanceof HomeView);
        AppDriver.view(main, "fragment_bottom_template").performClick();
        // Idling the main looper runs any work the click posted, so the fragment switch is done
        // before the assertion.
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationResources.gCurGeneralFragment instanceof TemplateView);
        AppDriver.view(main, "fragment_bottom_home").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationResources.gCurGeneralFragment instanceof HomeView);

        // The same left title-bar button leads from home to the My page and, pressed there, back
        // to home.
        AppDriver.view(main, "common_back_image_layout").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationResources.gCurGeneralFragment instanceof MyOwnView);
        assertEquals(main.getString(R.string.my), ((TextView) AppDriver.view(main, "common_title_tv")).getText().toString());
        AppDriver.view(main, "common_back_image_layout").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationResources.gCurGeneralFragment instanceof HomeView);

        AppDriver.view(main, "common_fun_text_layout_id").performClick();
        // getNextStartedActivity hands out each recorded start once, so every call checks only the
        // activity the preceding click opened.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        AppDriver.view(main, "common_status_image").performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Back on the home tab ends the app: every screen finished, then the process exits. */
    @Test
    public void backOnHomeExitsTheApp() throws Exception {
        MainActivity main = AppDriver.serverLoginToMain("13700000002", "secret0");
        assertTrue(ApplicationResources.gCurGeneralFragment instanceof HomeView);
        // Cleared first so the later check can pass only if this back press set the property.
        System.clearProperty("smartpen.exit");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // ProcessExitRunner stores String.valueOf(status), so "0" means the app called
        // System.exit(0).
        assertEquals("0", System.getProperty("smartpen.exit"));
    }
}
