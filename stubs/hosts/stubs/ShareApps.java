package stubs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the apps a phone shares notes to, which a Robolectric device lacks: a mail app,
 * WeChat (com.tencent.mm, the host of the WeChat open SDK) and one other app. Each is installed
 * in Robolectric's package manager with ACTION_SEND activities, as the app's share lists query
 * them. WeChat also carries what the open SDK checks before sendReq goes out: WeChat's signing
 * certificate (read from the SDK itself), the OPEN_SDK_VERSION meta-data and its entry activity.
 * What the apps are sent shows as started activities.
 */
public final class ShareApps {

    public static final String MAIL_PACKAGE = "org.example.mail";
    public static final String MAIL_ACTIVITY = MAIL_PACKAGE + ".ComposeMailActivity";
    public static final String OTHER_PACKAGE = "org.example.notebook";
    public static final String OTHER_ACTIVITY = OTHER_PACKAGE + ".ImportActivity";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    /** A WeChat version that supports sharing to Moments (timeline). */
    public static final int WECHAT_SDK_VERSION = 0x28000000;

    private ShareApps() {
    }

    public static void installMail(Context context) {
        install(context, MAIL_PACKAGE, null, null);
        addSend(context, MAIL_ACTIVITY, "Mail");
    }

    /** Another app; unless its label is one the first picker lists, it is found under "More". */
    public static void installOther(Context context, String label) {
        install(context, OTHER_PACKAGE, null, null);
        addSend(context, OTHER_ACTIVITY, label);
    }

    /** WeChat, with its two share activities labelled as the app's first picker expects. */
    public static void installWeChat(Context context, String chatLabel) throws Exception {
        java.lang.reflect.Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        Bundle metaData = new Bundle();
        metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", WECHAT_SDK_VERSION);
        install(context, WECHAT_PACKAGE, new Signature((String) field.get(null)), metaData);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity(WECHAT_ENTRY, "WeChat"));
        addSend(context, WECHAT_PACKAGE + ".ui.tools.ShareImgUI", chatLabel);
    }

    public static void uninstallWeChat(Context context) {
        shadowOf(context.getPackageManager()).deletePackage(WECHAT_PACKAGE);
    }

    private static void install(Context context, String packageName, Signature signature, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        // Mail and the other app get no signatures, unlike any package on a real device, which is
        // always signed.
        if (signature != null) {
            info.signatures = new Signature[]{signature};
        }
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static void addSend(Context context, String activityName, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ActivityInfo info = activity(activityName, label);
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
            pm.addIntentFilterForActivity(new ComponentName(info.packageName, activityName), filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ActivityInfo activity(String activityName, String label) {
        ActivityInfo info = new ActivityInfo();
        info.name = activityName;
        info.packageName = activityName.startsWith(WECHAT_PACKAGE) ? WECHAT_PACKAGE
                : activityName.substring(0, activityName.lastIndexOf('.'));
        info.nonLocalizedLabel = label;
        info.exported = true;
        return info;
    }
}
