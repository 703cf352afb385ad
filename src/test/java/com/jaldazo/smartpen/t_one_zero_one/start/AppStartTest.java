/*
 * Robolectric test of the start-up route: a first launch shows the guide and leaves
 * ApplicationResources.mService set, passing the guide leads to login, and a later launch goes
 * straight to the login screen.
 */
package com.jaldazo.smartpen.t_one_zero_one.start;

import android.app.Activity;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.GuideActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.LoginActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** First start shows the guide; once it is passed, later starts go straight to the login form. */
    @Test
    public void firstStartShowsGuideOnceThenLoginForm() throws Exception {
        assertTrue(AppDriver.launch() instanceof GuideActivity);
        assertNotNull(ApplicationResources.mService);
        assertTrue(AppDriver.launchPastGuide() instanceof LoginActivity);
        Activity again = AppDriver.launch();
        assertTrue(again instanceof LoginActivity);
        // Finding the login_Landing view by name shows that the login form itself is laid out, not
        // just that the activity was created.
        assertNotNull(AppDriver.view(again, "login_Landing"));
    }
}
