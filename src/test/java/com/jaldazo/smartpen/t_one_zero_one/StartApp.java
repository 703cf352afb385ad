package com.jaldazo.smartpen.t_one_zero_one;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.dialog.MyProcessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.EvernoteServer;
import stubs.ShareApps;
import stubs.StandInPen;

/**
 * The app's start here: Robolectric is its host. Builds the Application from the manifest,
 * starts the account, OCR and Evernote stand-ins, the share apps and the stand-in pen (advertising, to be paired), launches the launcher activity, follows the screens it opens,
 * prints the visible texts of the screen it reaches and writes a screenshot to target/start.png.
 * The person at the screen grants the permissions the app asks for, and may tap views in turn:
 * -Dstart.taps=guide_start_btn,... (view id names; id=text types the text into that field).
 * -Dstart.user=phone:password puts that account on the account stand-in, to log in with.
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
        StandInPen.install(RuntimeEnvironment.getApplication());
        String[] user = System.getProperty("start.user", "").split(":");
        if (user.length == 2) {
            AppDriver.server().addUser(user[0], user[1]);
            System.out.println("== account on the stand-in: " + user[0]);
        }
        Activity activity = AppDriver.launch();
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.contains("=")) {
                ((TextView) AppDriver.view(activity, tap.substring(0, tap.indexOf('=')))).setText(
                        tap.substring(tap.indexOf('=') + 1));
            } else if (!tap.isEmpty()) {
                activity = AppDriver.tap(activity, tap);
                // a server request shows the loading dialog until its answer
                AppDriver.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof MyProcessDialog)
                        || !ShadowDialog.getLatestDialog().isShowing(), 10000);
                activity = AppDriver.follow(activity);
            }
        }
        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.screenshot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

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
