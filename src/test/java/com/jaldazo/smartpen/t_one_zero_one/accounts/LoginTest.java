package com.jaldazo.smartpen.t_one_zero_one.accounts;

import android.app.Activity;
import android.widget.EditText;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.LoginActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Sets a field's text by its id name; the cast throws ClassCastException if that view is not
     * an EditText.
     */
    static void type(Activity activity, String idName, String text) {
        ((EditText) AppDriver.view(activity, idName)).setText(text);
    }

    /**
     * Resolves a string through the app's own context, so assertions compare against the exact
     * text the app puts in its toasts.
     */
    static String text(int resId) {
        return ApplicationResources.getContext().getString(resId);
    }

    /** A server account logs in; the next start logs in alone and skips the form. */
    @Test
    public void serverLoginOpensMainScreenAndNextStartLogsInAlone() throws Exception {
        AccountServer server = AppDriver.server();
        server.addUser("13800000001", "secret1");
        Activity login = AppDriver.launchPastGuide();
        AppDriver.logIn(login, "13800000001", "secret1");
        // Login completes only after the server answers, so this waits until the login screen
        // finishes before following it to the next screen.
        AppDriver.waitFor(login::isFinishing, 10000);
        assertTrue(AppDriver.follow(login) instanceof MainActivity);
        // The local row is looked up by phone number and must carry the server's user id and the
        // password as typed.
        Users user = ApplicationResources.myDataBaseSQliteService.getUserInfo("login_name=?",
                new String[]{"13800000001"});
        assertEquals(server.userIdOf("13800000001"), user.getUserId());
        assertEquals("secret1", user.getPassword());
        SharePreferencesUtils prefs = new SharePreferencesUtils(login);
        // A non-empty lastToken saved under the phone number shows the server's token was kept.
        assertFalse(prefs.getFrom("13800000001", "lastToken").isEmpty());

        // A second launch with this saved state must land on MainActivity directly.
        assertTrue(AppDriver.launch() instanceof MainActivity);
    }

    /** A wrong password is refused by the server, and by the local account; a malformed number never leaves the phone. */
    @Test
    public void wrongPasswordAndMalformedPhoneAreRefused() throws Exception {
        AppDriver.server().addUser("13800000002", "secret2");
        Activity login = AppDriver.launchPastGuide();
        AppDriver.logIn(login, "13800000002", "wrong22");
        // The server's refusal arrives later, so the toast is polled instead of read at once.
        AppDriver.waitFor(() -> text(R.string.account_password_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(login.isFinishing());

        // Ten digits, one fewer than the numbers used elsewhere; phone_error is asserted
        // immediately, with no wait.
        AppDriver.logIn(login, "1380000000", "secret2");
        assertEquals(text(R.string.phone_error), ShadowToast.getTextOfLatestToast());

        // With the account now held on the phone, the same wrong password yields password_error
        // rather than the server's account_password_error.
        AppDriver.knownUser("2", "13800000002", "secret2", null);
        AppDriver.logIn(login, "13800000002", "wrong22");
        assertEquals(text(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** Auto-login for a user this phone doesn't hold shows the login form with a notice, not a blank screen. */
    @Test
    public void autoLoginOfUnknownUserShowsLoginForm() throws Exception {
        SharePreferencesUtils prefs = new SharePreferencesUtils(AppDriver.launchPastGuide());
        // The first launch only supplies a context for the preferences; "before_user" is then
        // marked for auto-login with a number no local user row holds.
        prefs.save("before_user", "auto_login", true);
        prefs.save("before_user", "phoneNumber", "13800000003");
        Activity login = AppDriver.launch();
        assertTrue(login instanceof LoginActivity);
        assertNotNull(AppDriver.view(login, "login_Landing"));
        assertEquals(text(R.string.user_not_found), ShadowToast.getTextOfLatestToast());
    }
}
