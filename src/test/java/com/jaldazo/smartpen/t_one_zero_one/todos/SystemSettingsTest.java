/*
 * Robolectric test for the system settings screen opened from the "My" page. It fills the internal
 * and external cache directories and expects the displayed size to be their sum. Clearing must
 * show 0KB, remove the cached file while keeping the cache directory, and show the finished toast.
 * The test also checks the version toast and that the data-sync entry starts
 * DataSynchronizationActivity.
 */
package com.jaldazo.smartpen.t_one_zero_one.todos;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.DataSynchronizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {

    /** "My" -> settings shows the cache size and clears it, shows the version, opens data sync. */
    @Test
    public void cacheVersionAndDataSync() throws Exception {
        // External storage is marked mounted before login so getExternalCacheDir returns a
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = AppDriver.loginToMain();
        // The cached file sits in a subdirectory, so the size must count nested files and clearing
        // must remove them.
        File cached = new File(main.getCacheDir(), "pages/p1.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(main.getExternalCacheDir(), "x.tmp"))) {
            out.write(new byte[2 * 1024 + 512]);
        }
        Activity settings = Screens.my(main, "my_own_system_settings").get();
        TextView size = AppDriver.view(settings, "settings_internal_cache");
        // 3 * 1024 + 2 * 1024 + 512 = 5632 bytes, which is 5.5 KB, so both directories are
        // counted.
        assertEquals("5.5KB", size.getText().toString());

        AppDriver.tap(settings, "settings_clean_internal_cache");
        assertEquals("0KB", size.getText().toString());
        assertFalse(cached.exists());
        assertTrue(main.getCacheDir().exists());
        assertEquals(settings.getString(R.string.clean_finish), ShadowToast.getTextOfLatestToast());

        AppDriver.tap(settings, "system_settings_version_information");
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(settings.getString(R.string.version) + version));

        assertTrue(AppDriver.tap(settings, "system_settings_data_synchronization") instanceof DataSynchronizationActivity);
    }
}
