package com.jaldazo.smartpen.t_one_zero_one.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.LoginActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubs.AccountServer;

import static com.jaldazo.smartpen.t_one_zero_one.accounts.SmsCodeTest.localUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My" page and the personal information screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Every server and preference lookup is keyed on this number, so it must match the account
     * created by serverLoginToMain.
     */
    private static final String PHONE = "13600000001";

    /** Fills the open edit dialog and confirms it; waits until the server holds the profile with that text. */
    private static void edit(Activity page, String row, String text, String... fields) throws Exception {
        AppDriver.view(page, row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // fields alternates id name and text, so pairs are read at i and i+1. For example
        // "edit_enter_email","nick","edit_enter_email_tail","example.com" fills two fields; an odd
        // count would index past the end.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) dialog.findViewById(page.getResources().getIdentifier(fields[i], "id",
                    page.getPackageName()))).setText(fields[i + 1]);
        }
        dialog.findViewById(R.id.bt_ed_dialog_ok).performClick();
        AccountServer server = AppDriver.server();
        String userId = server.userIdOf(PHONE);
        // Polls for up to 10 s until the server's user.txt for this user, under "1", contains
        // text. The nickname is matched with its quotes, so "\"Nick\"" is not satisfied by a
        // stored "Nick2".
        AppDriver.waitFor(() -> new String(server.file(userId, "1", "user.txt"), StandardCharsets.UTF_8)
                .contains(text), 10000);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; it
     * returns null if there is none. It is used to pick the camera choice in the avatar dialog by
     * its label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Nickname (with an expired token), e-mail, password (a wrong old one refused; a later change still uploaded) and avatar saved here and uploaded; log out. */
    @Test
    public void personalInformationChangesAreSavedAndUploadedThenLogOut() throws Exception {
        MainActivity main = AppDriver.serverLoginToMain(PHONE, "secret0");
        Activity page = AppDriver.tap(AppDriver.tap(main, "common_back_image_layout"), "my_own_personal_information");
        assertTrue(page instanceof BaseFragmentActivity);
        assertEquals(PHONE, ((TextView) AppDriver.view(page, "user_management_cell_phone_numbers")).getText().toString());

        // The server no longer takes the token kept at login: the upload renews it on the way.
        SharePreferencesUtils prefs = new SharePreferencesUtils(page);
        prefs.save(PHONE, "lastToken", "expired");
        edit(page, "user_management_nickname_tv", "\"Nick\"", "edit_enter_newly_built_tv", "Nick");
        // The renewed token must have replaced "expired" in preferences.
        assertNotEquals("expired", prefs.getFrom(PHONE, "lastToken"));
        edit(page, "user_management_email", "nick@example.com", "edit_enter_email", "nick",
                "edit_enter_email_tail", "example.com");
        // The old password secret0 is correct here, so the server ends up holding "secret9".
        edit(page, "user_management_modify_password", "\"secret9\"", "edit_enter_old_modify_password", "secret0",
                "edit_enter_modify_password", "secret9");
        Users user = localUser(PHONE);
        assertEquals("Nick", user.getName());
        assertEquals("nick@example.com", user.getEmail());
        assertEquals("secret9", user.getPassword());
        // A later change renews the token with the new password and still reaches the server.
        prefs.save(PHONE, "lastToken", "expired");
        // This renewal must log in with secret9, since secret0 was replaced in the previous step.
        edit(page, "user_management_nickname_tv", "\"Nick2\"", "edit_enter_newly_built_tv", "Nick2");
        AppDriver.view(page, "user_management_modify_password").performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_enter_old_modify_password)).setText("secret0");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_enter_modify_password)).setText("secret8");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ed_dialog_ok).performClick();
        // secret0 is no longer the current password, so the dialog refuses with a toast, leaves
        // the local password at secret9, and stays open to be cancelled below.
        assertEquals(page.getString(R.string.old_password_error_please_input_right_password), ShadowToast.getTextOfLatestToast());
        assertEquals("secret9", localUser(PHONE).getPassword());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ed_dialog_off).performClick();

        AccountServer server = AppDriver.server();
        String userId = server.userIdOf(PHONE);
        // The server and local avatar bytes are captured first, so the change can be detected by
        // comparing bytes.
        byte[] before = server.file(userId, "1", "myHead.png");
        byte[] localBefore = localUser(PHONE).getSnapshop();
        AppDriver.view(page, "user_management_head_iv").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.camera)).performClick();
        // Choosing the camera starts an image-capture request for a result. The test stands in for
        // the camera by returning a 40x40 red bitmap in the "data" extra.
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload is asynchronous: wait until the server's myHead.png differs from the bytes
        // captured earlier.
        AppDriver.waitFor(() -> !Arrays.equals(before, server.file(userId, "1", "myHead.png")), 10000);
        assertFalse(Arrays.equals(localBefore, localUser(PHONE).getSnapshop()));

        AppDriver.view(page, "user_management_quit_login").performClick();
        // Confirming the logout dialog must lead to the login form, with auto-login for
        // "before_user" turned off.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        Activity login = AppDriver.follow(page);
        assertTrue(login instanceof LoginActivity);
        assertNotNull(AppDriver.view(login, "login_Landing"));
        assertFalse(prefs.getBoolean("before_user", "auto_login"));
    }
}
