/*
 * Robolectric tests drive the registration and forgot-password screens against the AccountServer
 * stub, which keeps its accounts and the SMS codes it has sent per number. getCode taps a screen's
 * get-code button and polls the stub until a new code for that number appears, so a test can type
 * the code the app really requested. localUser reads the local database row for a login name.
 * Tests check both sides: the server's password, user id and uploaded files, the local user row,
 * the toasts shown for refusals, and the code button's text and colour.
 */
package com.jaldazo.smartpen.t_one_zero_one.accounts;

import android.app.Activity;
import android.widget.Button;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.ForgotPasswordActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.LoginRegisteredActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.network.NetWorkConnectUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.MyCountTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ConcurrentHashMap;

import stubs.AccountServer;

import static com.jaldazo.smartpen.t_one_zero_one.accounts.LoginTest.text;
import static com.jaldazo.smartpen.t_one_zero_one.accounts.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Register and reset a forgotten password, both with an SMS code from the server. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

    /** Taps "get code" and waits for the code the server sent. */
    static String getCode(Activity screen, String button, String phone) throws Exception {
        AccountServer server = AppDriver.server();
        // Keeping the code sent before the tap lets the wait tell a fresh code from one left by an
        // earlier request for the same number; with none before, before is null and any sent code
        // ends the wait.
        String before = server.codeSentTo(phone);
        AppDriver.view(screen, button).performClick();
        // Polls with a limit of 10000 passed to AppDriver.waitFor; the condition calls codeSentTo
        // again on each check, so a code arriving later is seen.
        AppDriver.waitFor(() -> server.codeSentTo(phone) != null && !server.codeSentTo(phone).equals(before), 10000);
        return server.codeSentTo(phone);
    }

    static Users localUser(String phone) {
        // login_name holds the phone number the user typed; it is passed as a bound parameter, not
        // joined into the where clause.
        return ApplicationResources.myDataBaseSQliteService.getUserInfo("login_name=?", new String[]{phone});
    }

    /** Register from the login form (the code button greys while counting, then shows its own text and colour); the account and its uploaded profile are on the server. */
    @Test
    public void registerWithSmsCodeOpensMainScreen() throws Exception {
        AccountServer server = AppDriver.server();
        Activity register = AppDriver.tap(AppDriver.launchPastGuide(), "login_registered_now");
        assertTrue(register instanceof LoginRegisteredActivity);
        type(register, "registered_user_name_id", "13900000001");
        String code = getCode(register, "registered_get_code_btn_id", "13900000001");
        assertFalse(register.isFinishing());
        Button codeButton = AppDriver.view(register, "registered_get_code_btn_id");
        // Idling 2000 leaves the countdown still running, so the colour read here is the counting
        // colour; idling a further MyCountTimer.TIME_COUNT takes it past its end, after which the
        // button shows the regain text and its other colour.
        AppDriver.idle(2000);
        assertEquals(0xff969696, codeButton.getCurrentTextColor());
        AppDriver.idle(MyCountTimer.TIME_COUNT);
        assertEquals(text(R.string.regain_get_code), codeButton.getText().toString());
        assertEquals(0xfff30008, codeButton.getCurrentTextColor());
        type(register, "registered_verify_code_id", code);
        type(register, "registered_enter_password", "newpass1");
        AppDriver.view(register, "registered_Landing").performClick();
        // The register screen finishing marks success; the server and local checks below only hold
        // after that.
        AppDriver.waitFor(register::isFinishing, 10000);
        assertTrue(server.hasPassword("13900000001", "newpass1"));
        String userId = server.userIdOf("13900000001");
        assertEquals(userId, localUser("13900000001").getUserId());
        // The profile upload is waited for on its own, as it can land after the screen finishes;
        // user.txt sits in the same folder "1" and must hold the number in quotes.
        AppDriver.waitFor(() -> server.file(userId, "1", "myHead.png") != null, 10000);
        assertTrue(new String(server.file(userId, "1", "user.txt")).contains("\"13900000001\""));
        assertTrue(AppDriver.follow(register) instanceof MainActivity);
    }

    /** Reset the password of a server account; it is saved here and the main screen opens. */
    @Test
    public void resetPasswordWithSmsCodeOpensMainScreen() throws Exception {
        AccountServer server = AppDriver.server();
        // Seeds the account so there is a password on the server for the reset to replace.
        server.addUser("13900000002", "oldpass2");
        Activity forgot = AppDriver.tap(AppDriver.launchPastGuide(), "login_forgot_password");
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, "forgot_password_user_name_id", "13900000002");
        String code = getCode(forgot, "forgot_password_get_code", "13900000002");
        type(forgot, "forgot_password_verify_code", code);
        type(forgot, "forgot_password_new_password", "newpass2");
        AppDriver.view(forgot, "forgot_password_Landing").performClick();
        AppDriver.waitFor(forgot::isFinishing, 10000);
        assertTrue(server.hasPassword("13900000002", "newpass2"));
        // The reset also writes the new password into the local user row, not only on the server.
        assertEquals("newpass2", localUser("13900000002").getPassword());
        assertTrue(AppDriver.follow(forgot) instanceof MainActivity);
    }

    /** A number already registered, a wrong SMS code and an unregistered number for a reset are refused with their messages. */
    @Test
    public void existingUserWrongCodeAndUnknownNumberAreRefused() throws Exception {
        AccountServer server = AppDriver.server();
        server.addUser("13900000003", "oldpass3");
        // Built directly instead of from the login screen, so no earlier navigation state is
        // involved.
        Activity register = Robolectric.buildActivity(LoginRegisteredActivity.class).setup().get();
        type(register, "registered_user_name_id", "13900000003");
        // This code was never requested; the only outcome the test waits for is the
        // existing-account toast.
        type(register, "registered_verify_code_id", "123456");
        type(register, "registered_enter_password", "newpass3");
        AppDriver.view(register, "registered_Landing").performClick();
        AppDriver.waitFor(() -> text(R.string.user_existent_entry).equals(ShadowToast.getTextOfLatestToast()), 10000);

        type(register, "registered_user_name_id", "13900000004");
        String code = getCode(register, "registered_get_code_btn_id", "13900000004");
        // Types a six-digit code sure to differ from the one sent: "000000", or "111111" when the
        // sent code happens to be "000000".
        type(register, "registered_verify_code_id", code.equals("000000") ? "111111" : "000000");
        AppDriver.view(register, "registered_Landing").performClick();
        AppDriver.waitFor(() -> text(R.string.verification_code_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(register.isFinishing());
        // The code was sent for this number, yet with the wrong code no account was created on the
        // server.
        assertNotNull(server.codeSentTo("13900000004"));
        assertEquals(null, server.userIdOf("13900000004"));

        // This number was never added to the stub, so the reset must be refused as unregistered
        // and the screen kept open.
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, "forgot_password_user_name_id", "13900000005");
        type(forgot, "forgot_password_verify_code", "123456");
        type(forgot, "forgot_password_new_password", "newpass5");
        AppDriver.view(forgot, "forgot_password_Landing").performClick();
        AppDriver.waitFor(() -> text(R.string.account_unregistered).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(forgot.isFinishing());
    }

    /** A request that fails while the code countdown runs leaves the countdown on the button. */
    @Test
    public void failedRequestDoesNotTakeOverTheCodeButton() throws Exception {
        // Typed as LoginRegisteredActivity so the test can reach its baseHandler below.
        LoginRegisteredActivity register = Robolectric.buildActivity(LoginRegisteredActivity.class).setup().get();
        type(register, "registered_user_name_id", "13900000006");
        getCode(register, "registered_get_code_btn_id", "13900000006");
        Button button = AppDriver.view(register, "registered_get_code_btn_id");
        String countdown = button.getText().toString();
        // While counting, the button text ends with "s"; the text is also the assertion's message
        // when it fails.
        assertTrue(countdown, countdown.endsWith("s"));
        // Sends a request to a local address that fails, through the screen's own handler with
        // empty maps and a request code, so the failure reaches the same handler that updates the
        // code button.
        NetWorkConnectUtils.requestOfGetAndQuery(register, "http://127.0.0.1:1/", new ConcurrentHashMap<>(),
                register.baseHandler, new ConcurrentHashMap<>(), 3248);
        Thread.sleep(1000);
        AppDriver.waitFor(() -> true, 100);
        assertEquals(countdown, button.getText().toString());
    }
}
