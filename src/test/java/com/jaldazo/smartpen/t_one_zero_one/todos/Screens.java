package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the screens of this area from the app's start: a local login, then home or the "My" page. */
final class Screens {

    static final String PHONE = "13800138000";
    static final String PASSWORD = "secret1";
    static final String MAIL_PACKAGE = "com.google.android.gm";

    private Screens() {
    }

    /** Launches past the guide and logs in with a local user, as LoginActivity does for one it knows. */
    static Activity main() throws Exception {
        // The phone has Bluetooth LE; MainActivity shows its tabs only then.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity login = AppDriver.launchPastGuide();
        Users user = new Users();
        user.setUserId("u1");
        user.setLogin(PHONE);
        user.setPassword(PASSWORD);
        user.setEmail("me@example.com");
        ApplicationResources.myDataBaseSQliteService.RegisterUser(user);
        ((EditText) AppDriver.view(login, "user_name_id")).setText(PHONE);
        ((EditText) AppDriver.view(login, "login_enter_password")).setText(PASSWORD);
        return AppDriver.tap(login, "login_Landing");
    }

    /** From the main screen: title-bar menu -> "My" page -> the entry with that id name. */
    static Activity my(String entry) throws Exception {
        return my(main(), entry).get();
    }

    static ActivityController<? extends Activity> my(Activity main, String entry) throws Exception {
        AppDriver.tap(main, "common_back_image_layout");
        return open(main, entry);
    }

    /** Taps a view and builds the activity it starts, keeping its controller (to pause it). */
    static ActivityController<? extends Activity> open(Activity from, String idName) throws Exception {
        AppDriver.view(from, idName).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The view with that id in row i of a list. */
    static View item(Activity activity, String listId, int i, int id) {
        return row(activity, listId, i).findViewById(id);
    }

    static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** The item view of row i of a list, laid out. */
    static View row(Activity activity, String listId, int i) {
        RecyclerView list = AppDriver.view(activity, listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Presses the button with that id name on the dialog in front. */
    static void dialog(String idName) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(d.getContext().getResources().getIdentifier(idName, "id",
                d.getContext().getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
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

    /** Picks entry i of the send/share picker that is showing. */
    static void pick(int i) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pager = popup.getContentView().findViewById(popup.getContentView().getResources()
                .getIdentifier("send_popup_view_pager", "id", popup.getContentView().getContext().getPackageName()));
        GridView page = (GridView) (pager.getChildCount() > 0 ? pager.getChildAt(0)
                : pager.getAdapter().instantiateItem(pager, 0));
        page.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }
}
