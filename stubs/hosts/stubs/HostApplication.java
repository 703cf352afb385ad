package stubs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android system's part in binding services: Robolectric hands bindService a
 * null binder unless told which service answers. Before the app's own onCreate binds its
 * services, this creates each service the manifest declares, as the system would, and registers
 * its binder for that service's intent. First of all it starts the account stand-in
 * (AppDriver.server()), which the app reaches through utils.Constants.HOST. After each test it waits
 * for the test's server requests to end, so that no reply lands in the next test (Robolectric then
 * drops what they posted). Everything else is the app's ApplicationResources.
 * Used through application= in src/test/resources/robolectric.properties.
 */
public class HostApplication extends ApplicationResources implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            // The account stand-in must be up before the app first reads utils.Constants.HOST.
            com.jaldazo.smartpen.t_one_zero_one.AppDriver.server();
            ServiceInfo[] services = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).services;
            // Every declared service is created here whether or not the app binds it, unlike
            // Android, which creates a service only when it is first bound or started.
            for (ServiceInfo info : services) {
                Intent intent = new Intent(this, Class.forName(info.name));
                Service service = Robolectric.buildService(
                        Class.forName(info.name).asSubclass(Service.class), intent).create().get();
                shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(this, info.name), service.onBind(intent));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the manifest's services", e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        com.jaldazo.smartpen.t_one_zero_one.AppDriver.waitForServerReplies();
    }
}
