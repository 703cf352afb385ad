package com.jaldazo.smartpen.t_one_zero_one.sync;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.network.AsycFileService;
import com.jaldazo.smartpen.t_one_zero_one.network.NetWorkConnectUtils;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.AccountServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: periodic upload of the user's note groups to the account stand-in, retry and download. */
@RunWith(RobolectricTestRunner.class)
public class GroupSyncTest {

    private static final String PASSWORD = "secret66";

    /** Constants.HOST is read once, when the app first uses Constants: point it at the stand-in first. */
    @BeforeClass
    public static void standIn() throws Exception {
        AppDriver.server();
    }

    /** A user who logged in on this phone before (user_table row, token), logging in again. */
    private static Activity logIn(AccountServer server, String phone) throws Exception {
        Activity login = AppDriver.launchPastGuide();
        server.addUser(phone, PASSWORD);
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server.host() + "authentication/user")
                .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject()
                        .put("username", phone).put("password", PASSWORD).toString())).build())
                .execute().body().string();
        Users user = new Users();
        user.setUserId(server.userIdOf(phone));
        user.setLogin(phone);
        user.setPassword(PASSWORD);
        ApplicationResources.myDataBaseSQliteService.RegisterUser(user);
        SharePreferencesUtils prefs = new SharePreferencesUtils(login);
        prefs.save(phone, "lastToken", new JSONObject(reply).getString("tokenId"));
        prefs.save(phone, "tokenTimeOut", System.currentTimeMillis());
        ((EditText) AppDriver.view(login, "user_name_id")).setText(phone);
        ((EditText) AppDriver.view(login, "login_enter_password")).setText(PASSWORD);
        return AppDriver.tap(login, "login_Landing");
    }

    private static File note(String folder, String name, String text) throws Exception {
        File file = new File(ApplicationResources.phoneCommonPath + folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() - 1000);
        return file;
    }

    /** Fires the upload alarm that login set, as the system would when it is due. */
    private static void fireUploadAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("login sets the upload alarm", alarm);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 5000);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginUploadsNotesAndBookGroupsThenDownloadBringsThemBack() throws Exception {
        AccountServer server = AppDriver.server();
        String phone = "13800000381";
        File input = note("input", "note381.txt", "keyboard note");
        File record = note("record", "talk381.amr", "#!AMR voice");
        File picture = note("backgroud", "page381.png", "png bytes");

        Activity main = logIn(server, phone);
        assertTrue(main instanceof MainActivity);
        Utils.GoDoEditActivity(38, 1, main, "pen dot"); // the pen touches a book the app has not seen yet
        fireUploadAlarm();

        String userId = server.userIdOf(phone);
        Group book = null;
        for (Group group : ApplicationResources.myDataBaseSQliteService.getGroupListFromTable()) {
            if ("B".equals(group.getGroupType())) {
                book = group;
            }
        }
        assertNotNull(book);
        String bookGroupId = Constants.getGroupID("B", book.getGroupID());
        AppDriver.waitFor(() -> server.file(userId, "2", "note381.txt") != null
                && server.file(userId, "3", "talk381.amr") != null && server.file(userId, "4", "page381.png") != null
                && server.file(userId, bookGroupId, "B_JSON.txt") != null, 10000);
        assertEquals("keyboard note", new String(server.file(userId, "2", "note381.txt"), StandardCharsets.UTF_8));
        String bookJson = new String(server.file(userId, bookGroupId, "B_JSON.txt"), StandardCharsets.UTF_8);
        assertTrue(bookJson, new JSONObject(bookJson).getJSONArray("info").getJSONObject(0).has("bookName"));
        assertTrue(new File(Constants.getJSONFilePath(book.getGroupID(), "B"), "B_JSON.txt").exists());

        // On another phone (or after losing them) the download puts the files back in the app's folders.
        byte[][] before = {Files.readAllBytes(input.toPath()), Files.readAllBytes(record.toPath()),
                Files.readAllBytes(picture.toPath())};
        assertTrue(input.delete() && record.delete() && picture.delete());
        List<Integer> keys = new ArrayList<>();
        BaseHandler.BaseHandlerInterface results = msg -> keys.add(msg.what);
        BaseHandler handler = new BaseHandler(results, Looper.getMainLooper());
        Context app = RuntimeEnvironment.getApplication();
        AsycFileService.asycDownLoadFile(app, phone, "2", "2", "note381.txt", handler, 3246);
        AppDriver.waitFor(() -> keys.size() == 1, 10000);
        AsycFileService.asycDownLoadFile(app, phone, "3", "3", "talk381.amr", handler, 3246);
        AppDriver.waitFor(() -> keys.size() == 2, 10000);
        AsycFileService.asycDownLoadFile(app, phone, "4", "4", "page381.png", handler, 3246);
        AppDriver.waitFor(() -> keys.size() == 3, 10000);
        assertEquals(List.of(201804, 201805, 201806), keys);
        assertArrayEquals(before, new byte[][]{Files.readAllBytes(input.toPath()),
                Files.readAllBytes(record.toPath()), Files.readAllBytes(picture.toPath())});
    }
}
