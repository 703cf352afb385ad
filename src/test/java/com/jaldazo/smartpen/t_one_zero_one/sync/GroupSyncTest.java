/*
 * Robolectric tests for the group upload, retry and download paths of AsycFileService, run against
 * an AccountServer started once per class. logIn() rebinds the upload service with its static
 * helpers cleared, registers the user, stores a fresh token and its time under the phone number,
 * and then logs in through the UI. fireUploadAlarm() sends the alarm that login scheduled. The
 * tests then read the server's files back by user id, group id and file name. Downloads go through
 * asycDownLoadFile with a BaseHandler whose message codes collect in keys in the order they
 * arrive.
 */
package com.jaldazo.smartpen.t_one_zero_one.sync;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.JsonBean;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.network.AsycFileService;
import com.jaldazo.smartpen.t_one_zero_one.network.NetWorkConnectUtils;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.JSONUtils;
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
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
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

/** Periodic upload of the user's note groups (book, page, input notes) to the account stand-in, retry and download. */
@RunWith(RobolectricTestRunner.class)
public class GroupSyncTest {

    /**
     * One password serves the server account, the direct token request and the UI login, so all
     * three must agree.
     */
    private static final String PASSWORD = "secret66";

    /** Storage keys the downloads report (BaseHandler holds its listener weakly: keep it here). */
    private final List<Integer> keys = new ArrayList<>();
    /**
     * Each message's what value is appended, so keys grows by one per finished download and the
     * waits compare its size.
     */
    private final BaseHandler.BaseHandlerInterface results = msg -> keys.add(msg.what);

    /** Constants.HOST is read once, when the app first uses Constants: point it at the stand-in first. */
    @BeforeClass
    public static void standIn() throws Exception {
        AppDriver.server();
    }

    /** This test's upload service. Its static helpers keep the Context of the service that started
     *  first in this JVM (an earlier test's): start it again with its own. */
    private static AsycFileService service() throws Exception {
        // A one-element array lets the anonymous connection hand back the bound service.
        AsycFileService[] service = new AsycFileService[1];
        Context app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, AsycFileService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((AsycFileService.MyBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Waits up to 5 s for onServiceConnected; the binder must be an AsycFileService.MyBinder.
        AppDriver.waitFor(() -> service[0] != null, 5000);
        for (String name : new String[]{"sharePreferencesUtils", "tokenTimeTask"}) {
            Field field = AsycFileService.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both fields are static, so set(null, null) clears them before start() runs with this
            // service.
            field.set(null, null);
        }
        service[0].start();
        return service[0];
    }

    /** A user who logged in on this phone before (user_table row, token), logging in again. */
    private static Activity logIn(AccountServer server, String phone) throws Exception {
        Activity login = AppDriver.launchPastGuide();
        // The upload service is rebound before the login, so login works with this test's service.
        service();
        server.addUser(phone, PASSWORD);
        // Posts the username and password as JSON and keeps the raw reply; its tokenId is stored
        // below.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server.host() + "authentication/user")
                .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject()
                        .put("username", phone).put("password", PASSWORD).toString())).build())
                .execute().body().string();
        // A null e-mail is passed; the user id comes from the server, so the local row matches the
        // server account.
        AppDriver.knownUser(server.userIdOf(phone), phone, PASSWORD, null);
        SharePreferencesUtils prefs = new SharePreferencesUtils(login);
        prefs.save(phone, "lastToken", new JSONObject(reply).getString("tokenId"));
        // Token and timestamp are saved under the phone number with the current time, so the
        // stored token looks fresh to the login.
        prefs.save(phone, "tokenTimeOut", System.currentTimeMillis());
        AppDriver.logIn(login, phone, PASSWORD);
        // The first test expects the returned activity to be MainActivity.
        return AppDriver.follow(login);
    }

    private static File note(String folder, String name, String text) throws Exception {
        File file = new File(ApplicationResources.phoneCommonPath + folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The file is back-dated by one second; for example, a current time of 10,000 ms gives
        // 9,000.
        file.setLastModified(System.currentTimeMillis() - 1000);
        return file;
    }

    /** Fires the upload alarm that login set, as the system would when it is due. */
    private static void fireUploadAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Unlike peekNextScheduledAlarm, this removes the alarm from the shadow's list, so each
        // alarm is fired once.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("login sets the upload alarm", alarm);
        // The alarm must be due within five seconds, so login schedules an upload for now rather
        // than later.
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 5000);
        alarm.operation.send();
        // Idling the main looper runs the work the alarm's broadcast posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginUploadsNotesBookAndPageGroupsThenDownloadBringsThemBack() throws Exception {
        AccountServer server = AppDriver.server();
        String phone = "13800000381";
        // The input, record and backgroud folders are expected on the server under group ids 2, 3
        // and 4.
        File input = note("input", "note381.txt", "keyboard note");
        File record = note("record", "talk381.amr", "#!AMR voice");
        File picture = note("backgroud", "page381.png", "png bytes");

        Activity main = logIn(server, phone);
        assertTrue(main instanceof MainActivity);
        Utils.GoDoEditActivity(38, 1, main, "pen dot"); // the pen touches a book the app has not seen yet
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        dao.initDefaultBook(false, 1, null); // the page the editor opens, written on
        String pointTable = ApplicationResources.gCurPointTableName;
        // Stores one point at x 12.5, y 30 in the current page's point table; the uploaded CSV
        // must later contain "12.5,30".
        dao.addDataToPoint(pointTable, dao.getPoint(12.5f, 30f, 80, 1, 1, 0, -16777216, 2, 0, "", 0));
        fireUploadAlarm();

        String userId = server.userIdOf(phone);
        Group book = null;
        // If several B groups exist, the last one listed is used.
        for (Group group : ApplicationResources.myDataBaseSQliteService.getGroupListFromTable()) {
            if ("B".equals(group.getGroupType())) {
                book = group;
            }
        }
        assertNotNull(book);
        // The server-side id of the book group comes from Constants.getGroupID, not from the raw
        // group id.
        String bookGroupId = Constants.getGroupID("B", book.getGroupID());
        // Waits up to 10 s for all four uploads, since they finish in no fixed order.
        AppDriver.waitFor(() -> server.file(userId, "2", "note381.txt") != null
                && server.file(userId, "3", "talk381.amr") != null && server.file(userId, "4", "page381.png") != null
                && server.file(userId, bookGroupId, "B_JSON.txt") != null, 10000);
        assertEquals("keyboard note", new String(server.file(userId, "2", "note381.txt"), StandardCharsets.UTF_8));
        String bookJson = new String(server.file(userId, bookGroupId, "B_JSON.txt"), StandardCharsets.UTF_8);
        assertTrue(bookJson, new JSONObject(bookJson).getJSONArray("info").getJSONObject(0).has("bookName"));
        // The book JSON is also kept on the phone under that group's JSON path.
        assertTrue(new File(Constants.getJSONFilePath(book.getGroupID(), "B"), "B_JSON.txt").exists());
        String pageGroupId = ApplicationResources.getInstance().getCurPage().getPageGroupId();
        AppDriver.waitFor(() -> server.file(userId, pageGroupId, "p_json.txt") != null
                && server.file(userId, pageGroupId, pointTable + ".csv") != null, 10000);
        JsonBean page = JSONUtils.GroupJSONParse(new String(server.file(userId, pageGroupId, "p_json.txt"), StandardCharsets.UTF_8));
        // The page JSON must describe book 38, page 1, with its first file being the point-table
        // CSV of data type 1.
        assertEquals(Arrays.asList(38, 1, pointTable + ".csv", 1), Arrays.asList(page.getBookNO(), page.getPageNO(),
                page.getFileInfoList().get(0).getFileName(), page.getFileInfoList().get(0).getDataType()));
        byte[] csv = server.file(userId, pageGroupId, pointTable + ".csv");
        assertTrue(new String(csv, StandardCharsets.UTF_8), new String(csv, StandardCharsets.UTF_8).contains("12.5,30"));

        // On another phone (or after losing them) the download puts the files back in the app's folders.
        byte[][] before = {Files.readAllBytes(input.toPath()), Files.readAllBytes(record.toPath()),
                Files.readAllBytes(picture.toPath())};
        // The local files are deleted so the downloads below must recreate them.
        for (File file : new File[]{input, record, picture}) {
            Files.delete(file.toPath());
        }
        BaseHandler handler = new BaseHandler(results, Looper.getMainLooper());
        Context app = RuntimeEnvironment.getApplication();
        // Each download is awaited before the next starts, so the codes in keys come in call
        // order; the group id and data type decide the folder each file returns to.
        AsycFileService.asycDownLoadFile(app, phone, "2", "2", "note381.txt", handler, 3246);
        AppDriver.waitFor(() -> keys.size() == 1, 10000);
        AsycFileService.asycDownLoadFile(app, phone, "3", "3", "talk381.amr", handler, 3246);
        AppDriver.waitFor(() -> keys.size() == 2, 10000);
        AsycFileService.asycDownLoadFile(app, phone, "4", "4", "page381.png", handler, 3246);
        AppDriver.waitFor(() -> keys.size() == 3, 10000);
        // The CSV is fetched from the page group with data type 1 and must come back under
        // getPointFilePath.
        AsycFileService.asycDownLoadFile(app, phone, pageGroupId, "1", pointTable + ".csv", handler, 3246);
        AppDriver.waitFor(() -> keys.size() == 4, 10000);
        // Four codes, one per download, in the order of the four calls above.
        assertEquals(Arrays.asList(201804, 201805, 201806, 201803), keys);
        assertArrayEquals(before, new byte[][]{Files.readAllBytes(input.toPath()),
                Files.readAllBytes(record.toPath()), Files.readAllBytes(picture.toPath())});
        assertArrayEquals(csv, Files.readAllBytes(new File(Constants.getPointFilePath(), pointTable + ".csv").toPath()));
    }

    /** What the run rests on: every failed upload kept and resent, a page group without its JSON file
     *  skipped, each book group's own JSON sent, group config files downloaded into GroupJsonFiles/<groupId>/. */
    @Test
    public void failedUploadsAreResentAndGroupFilesComeBackToTheirFolders() throws Exception {
        AccountServer server = AppDriver.server();
        String phone = "13800000382";
        Activity main = logIn(server, phone);
        String userId = server.userIdOf(phone);
        // Adds a P group whose JSON file is never written; the upload run must skip it and go on.
        ApplicationResources.myDataBaseSQliteService.AddGroupToTable("MAC_0001", "P", "p_page_382", 1);

        AsycFileService service = service();
        service.currentHandler();
        int closed;
        // Binding port 0 picks a free port; once the socket closes nothing listens there, so both
        // uploads below fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        for (String name : new String[]{"lost1.txt", "lost2.txt"}) {
            ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
            headers.put("Authorization", "Bearer old");
            headers.put("groupId", "2");
            headers.put("data_type", "2");
            headers.put("data_file_name", name);
            // Each failing upload is handed the service's baseHandler, tagged
            // KeyBoardInputTxtFile, with group 2 and type 2 headers.
            NetWorkConnectUtils.sendFileToServer(main, "http://127.0.0.1:" + closed + "/api/v1/fileuploads",
                    note("outbox", name, "unsent " + name), headers, service.baseHandler, "KeyBoardInputTxtFile");
        }
        // Counts log entries under TAG carrying exactly this message; two such entries, one per
        // file, mark both uploads as failed.
        AppDriver.waitFor(() -> ShadowLog.getLogsForTag("TAG").stream()
                .filter(log -> log.msg.equals("\u4e0a\u4f20\u5931\u8d25")).count() == 2, 10000);
        assertNull(server.file(userId, "2", "lost1.txt"));

        Utils.GoDoEditActivity(40, 1, main, "pen dot");
        Utils.GoDoEditActivity(41, 1, main, "pen dot");
        // Two new books and the alarm start an upload run, which must resend both failed files to
        // the real host.
        fireUploadAlarm();
        AppDriver.waitFor(() -> server.file(userId, "2", "lost1.txt") != null
                && server.file(userId, "2", "lost2.txt") != null, 10000);
        assertEquals("unsent lost1.txt", new String(server.file(userId, "2", "lost1.txt"), StandardCharsets.UTF_8));
        // Every book group's JSON file has the same name; each group still sends its own.
        for (int bookNO : new int[]{40, 41}) {
            String groupId = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookNO).getBookGroupId();
            AppDriver.waitFor(() -> server.file(userId, groupId, "B_JSON.txt") != null, 10000);
            // Both books' files share the name B_JSON.txt, yet each group's file must carry its
            // own bookNO.
            assertEquals(bookNO, new JSONObject(new String(server.file(userId, groupId, "B_JSON.txt"),
                    StandardCharsets.UTF_8)).getJSONArray("info").getJSONObject(0).getInt("bookNO"));
        }

        // A group config file stored on the server comes back into the folder named after its group.
        String token = new SharePreferencesUtils(main).getFrom(phone, "lastToken");
        // Uploads g_json_5 directly with the saved token under group 5, so the download below has
        // something to fetch.
        new OkHttpClient().newCall(new Request.Builder().url(Constants.FILE_UPLOAD_URL)
                .header("Authorization", "Bearer " + token).header("groupId", "5").header("data_file_name", "g_json_5")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("fileKey", "g_json_5",
                        RequestBody.create(MediaType.parse("text/plain"), "{\"file\":[]}")).build()).build()).execute().close();
        // A download with group 5 and type 2 must report one code and write the file to the group
        // config path under a folder named 5.
        AsycFileService.asycDownLoadFile(main, phone, "5", "2", "g_json_5", new BaseHandler(results, Looper.getMainLooper()), 3246);
        AppDriver.waitFor(() -> keys.size() == 1, 10000);
        assertEquals(201802, (int) keys.get(0));
        assertEquals("{\"file\":[]}", new String(Files.readAllBytes(new File(Constants.getGroupConfigFilePath()
                + File.separator + "5", "g_json_5").toPath()), StandardCharsets.UTF_8));
    }
}
