/*
 * Helpers used throughout the app: toasts and a no-network dialog, input checks, date and colour
 * conversions, bitmap encoding and storage in SharedPreferences or SQLite, file copy, a persistent
 * install id, a repeating alarm, and the flow that runs when the pen touches a page.
 * GoDoEditActivity is the longest path. It resets the shared state in ApplicationResources, finds
 * the pen book or creates it through createPenBook and createPenBookClassType, sets the current
 * page table and point table, and starts SmartPenEnterActivity. This class holds little state of
 * its own, only the main-thread Handler and the cached local id. Everything else goes through
 * ApplicationResources and its database DAO.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.task.RepeatTaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Common helpers. Most members are static; the bitmap stores and showTips are instance members.
 */
public class Utils {

    private static final String TAG = "Utils";

    // 本机标识（代替 MAC 地址）保存的位置
    private static final String DEVICE_XML = "device_info";
    private static final String DEVICE_ID_KEY = "local_id";

    // 模板图片保存的位置
    private static final String TEMPLATE_XML = "template_bitmap";
    private static final String TEMPLATE_KEY = "bitmap";

    /**
     * Request code for the repeating alarm. Setting and cancelling must use the same value, or the
     * PendingIntents won't match.
     */
    private static final int REPEAT_TASK_REQUEST = 0x3A0;

    /**
     * An 11-digit number with 1 first and 3 to 9 second. For example, "13812345678" matches and
     * "12812345678" does not.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Bound to the main looper, so toasts requested from worker threads run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Caches the install id for the process once getLocalMacAddress has produced it. It is guarded
     * by that method's class-level lock.
     */
    private static String localId = null;

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    /**
     * Safe from any thread: off the main thread the toast is posted to the main looper.
     */
    public static void showToast(Context context, final String msg, int duration) {
        // Any duration other than LENGTH_LONG, such as a custom millisecond value, becomes
        // LENGTH_SHORT.
        final int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, length).show();
        } else {
            // The posted toast uses the application context when there is one, not the caller's
            // context, which may be gone by the time the runnable runs.
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, length).show();
                }
            });
        }
    }

    /**
     * 没有网络时的提示：可以直接打开系统的网络设置。
     */
    public void showTips(final Context context) {
        // A dialog needs a live Activity window. A service or application context, or an activity
        // that is finishing, gets the same message as a toast.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            showToast(context, context.getString(R.string.network_unavailable));
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.network_unavailable))
                .setPositiveButton(context.getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // Starting the settings screen can fail if no activity handles the
                            // action. The error is only logged.
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            Log.e(TAG, "showTips: " + e.getMessage());
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    /**
     * True when any network connection is up.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the active connection is Wi-Fi (used for "sync over Wi-Fi only").
     */
    public static boolean CheckNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isNetworkAvaliable is checked first, so the second getActiveNetworkInfo call is only
        // made when a connected network was found.
        return isNetworkAvaliable(context) && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // Flags 0 asks for nothing extra. The call is only used as an existence test:
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 手机号：11 位，以 1 开头。
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE_PATTERN.matcher(mobiles.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * Returns R.string.password_format_correct for a valid password (6 to 16 characters, no
     * spaces), otherwise the message to show.
     */
    public static String isPassWordFormat(String password) {
        Context context = ApplicationResources.getContext();
        // Text made only of whitespace counts as empty. The length checks below count the
        // untrimmed text, spaces included.
        if (TextUtils.isEmpty(password) || password.trim().isEmpty()) {
            return context.getString(R.string.password_cannot_empty);
        }
        if (password.length() < 6) {
            return context.getString(R.string.password_cannot_less_than_6_digits);
        }
        if (password.length() > 16) {
            return context.getString(R.string.passwords_cannot_more_than_16_digits);
        }
        return context.getString(R.string.password_format_correct);
    }

    /**
     * Cuts the text so that its length, with every non-ASCII character counted twice, is at most
     * maxLength. Text within the limit is returned unchanged.
     */
    public static String getLimitSubstring(String inputStr, int maxLength) {
        if (inputStr == null) {
            return null;
        }
        int count = 0;
        int i = 0;
        while (i < inputStr.length()) {
            int codePoint = inputStr.codePointAt(i);
            // Characters below 0x80 count 1 and all others count 2. For example, with maxLength 5,
            // "ab中文" counts 1+1+2 = 4 after "中"; "文" would reach 6, so the result is "ab中".
            int width = codePoint < 0x80 ? 1 : 2;
            if (count + width > maxLength) {
                break;
            }
            count += width;
            // Steps by code point, so a surrogate pair is never split.
            i += Character.charCount(codePoint);
        }
        // The whole string fit within the limit, so it comes back as the same instance.
        if (i >= inputStr.length()) {
            return inputStr;
        }
        // 至少保留一个字符，不返回空串
        if (i == 0) {
            // For example, maxLength 1 with a first character that counts 2 still returns that one
            // character.
            i = Character.charCount(inputStr.codePointAt(0));
        }
        return inputStr.substring(0, i);
    }

    /**
     * Today in local time, "yyyy-MM-dd" (the same form as SQLite date('now','localtime')).
     */
    public static String getCurDate() {
        // Locale.US keeps the digits ASCII on every device locale, so the string compares equal to
        // dates stored in the database.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static long getCurLongTime() {
        return System.currentTimeMillis();
    }

    /**
     * Current time as a file-name safe stamp, e.g. "20240131235959".
     */
    public static String getTime() {
        // For example, 31 Jan, 23:59:59 local time gives "20240131235959".
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Formats a duration in milliseconds with the pattern, e.g. 5000 and "HH:mm:ss" give
     * "00:00:05".
     */
    public static String LongToTime(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC stops the device's time zone from shifting the duration. Only units up to HH are
        // shown, so 25 hours (90000000 ms) gives "01:00:00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * Inverse of LongToTime: "00:00:05" with "HH:mm:ss" gives 5000. Unreadable text gives 0.
     */
    public static long TimeToLong(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Parsed in UTC to match LongToTime. A pattern that is not a valid SimpleDateFormat
        // pattern throws IllegalArgumentException, which is not caught here.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time.trim()).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "TimeToLong: " + time);
            return 0;
        }
    }

    /**
     * Colour to a non-negative int: the alpha byte is dropped (stored colours are opaque).
     */
    public static int SignedToUnsigned(int color) {
        // For example, 0xFF336699 becomes 0x336699, which is 3368601. The alpha is lost, so this
        // only round-trips for opaque colours.
        return color & 0x00FFFFFF;
    }

    /**
     * Inverse of SignedToUnsigned: the colour gets its opaque alpha byte back.
     */
    public static int UnSignedToSigned(int color) {
        // For example, 3368601 becomes 0xFF336699 again, and any alpha already in the value is
        // forced to 0xFF.
        return color | 0xFF000000;
    }

    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return "";
        }
        // Capacity is three characters per byte: two hex digits and a space.
        StringBuilder builder = new StringBuilder(src.length * 3);
        for (byte b : src) {
            builder.append(String.format(Locale.US, "%02X ", b & 0xFF));
        }
        // trim removes the last trailing space, so {0x0A, 0xFF} gives "0A FF".
        return builder.toString().trim();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values. For example, 10 dp at density 2.75 is
        // 27.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * PNG bytes of the bitmap, or null for a null bitmap.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored and transparency is kept.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes the bytes; null or empty arrays give null.
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Keeps one bitmap (the rendered template page) in SharedPreferences as Base64 PNG.
     */
    public void saveBitmapToSP(Context context, Bitmap bitmap) {
        SharedPreferences sp = context.getSharedPreferences(TEMPLATE_XML, Context.MODE_PRIVATE);
        byte[] bytes = Bitmap2Bytes(bitmap);
        if (bytes == null) {
            // Saving a null bitmap removes the stored one, so getBitmapFromSP then returns null.
            // commit writes synchronously before returning.
            sp.edit().remove(TEMPLATE_KEY).commit();
        } else {
            sp.edit().putString(TEMPLATE_KEY, Base64.encodeToString(bytes, Base64.DEFAULT)).commit();
        }
    }

    /**
     * The bitmap saved by saveBitmapToSP, or null when there is none.
     */
    public Bitmap getBitmapFromSP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TEMPLATE_XML, Context.MODE_PRIVATE);
        String str = sp.getString(TEMPLATE_KEY, null);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            // Text that is not valid Base64 throws IllegalArgumentException, which gives null
            // here, as it does for bytes BitmapFactory cannot decode.
            return Bytes2Bimap(Base64.decode(str, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Stores the head image of the current user in user_table.snapshop.
     */
    public void saveBitmapToSQlite(Context context, Bitmap bitmap) {
        // The in-memory user comes first here; getBitmapFromSQlite reads in the reverse order.
        Users user = ApplicationResources.gCurUser;
        if (user == null) {
            user = ApplicationResources.getCurUser(context);
        }
        if (user == null) {
            Log.e(TAG, "saveBitmapToSQlite: no current user");
            return;
        }
        // A null bitmap stores null as the snapshot.
        user.setSnapshop(Bitmap2Bytes(bitmap));
        ApplicationResources.myDataBaseSQliteService.UpDataUserInfo(user);
        // Keeps the in-memory user the same as the row just written.
        ApplicationResources.gCurUser = user;
    }

    /**
     * Head image of the current user from user_table, or null when there is none.
     */
    public Bitmap getBitmapFromSQlite(Context context) {
        Users user = ApplicationResources.getCurUser(context);
        if (user == null) {
            user = ApplicationResources.gCurUser;
        }
        if (user == null) {
            return null;
        }
        return Bytes2Bimap(user.getSnapshop());
    }

    /**
     * Writes the thumbnail (shot_cut) and, when given, the screenshot (screen_shot) of row id in
     * the table. Page tables have no screen_shot column, so their callers pass null.
     */
    public static void UpDataPageScreenshot(String tableName, int id, String pointTableName,
                                            Bitmap shotCut, Bitmap screenShot) {
        if (tableName == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        byte[] shotCutBytes = Bitmap2Bytes(shotCut);
        // Only non-null bitmaps are added, so passing null leaves that column unchanged instead of
        // clearing it.
        if (shotCutBytes != null) {
            cv.put(Constants.SHOT_CUT, shotCutBytes);
        }
        byte[] screenShotBytes = Bitmap2Bytes(screenShot);
        if (screenShotBytes != null) {
            cv.put(Constants.SCREEN_SHOT, screenShotBytes);
        }
        // Both bitmaps were null, so there is nothing to write and no update runs.
        if (cv.size() == 0) {
            return;
        }
        // pointTableName only appears in this log line.
        Log.i(TAG, "UpDataPageScreenshot: " + tableName + ", id = " + id + ", pointTable = " + pointTableName);
        ApplicationResources.myDataBaseSQliteService.upDataPageInfo(tableName, cv, "id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Byte copy of a file; the target is overwritten.
     */
    public static void copy(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.exists() || !from.isFile()) {
            Log.e(TAG, "copy: no file " + fromPath);
            return;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        // Creates any missing parent folders so that FileOutputStream can open the target.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // Copies in 8 KB chunks. read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            // Errors are logged, not thrown, so the caller cannot see that the copy failed. A
            // target already opened may be left half written.
            Log.e(TAG, "copy: " + e.getMessage());
        } finally {
            // Runs on success and on failure. Either stream may still be null if opening failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Package-private helper. A failed close is ignored so it cannot hide the earlier result.
     */
    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Identifier of this installation, used in place of the Wi-Fi MAC. It goes into SQL table
     * names, so it holds only hex digits (no ':'). Generated once and kept in SharedPreferences.
     */
    public static synchronized String getLocalMacAddress() {
        // Later calls return the cached value without touching SharedPreferences.
        if (localId != null) {
            return localId;
        }
        Context context = ApplicationResources.getContext();
        SharedPreferences sp = null;
        // With no application context the id is still made and cached for this process but not
        // saved, so a new id appears on the next start.
        if (context != null) {
            sp = context.getSharedPreferences(DEVICE_XML, Context.MODE_PRIVATE);
            String saved = sp.getString(DEVICE_ID_KEY, null);
            if (!TextUtils.isEmpty(saved)) {
                localId = saved;
                return localId;
            }
        }
        // Six random bytes, like the length of a MAC, give 12 lowercase hex digits.
        byte[] bytes = new byte[6];
        new SecureRandom().nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        localId = builder.toString();
        if (sp != null) {
            sp.edit().putString(DEVICE_ID_KEY, localId).commit();
        }
        return localId;
    }

    /**
     * Display form of a pen's Bluetooth address.
     */
    public static String getMacAddressMsg(String mac) {
        // For example, " aa:bb:cc:dd:ee:ff " becomes "AA:BB:CC:DD:EE:FF".
        return mac.trim().toUpperCase(Locale.US);
    }

    private static PendingIntent getRepeatPendingIntent(Context context) {
        // Same component, action and request code on each call, so every call refers to the same
        // PendingIntent and cancel can match the scheduled one.
        Intent intent = new Intent(context, RepeatTaskScheduler.class);
        intent.setAction(RepeatTaskScheduler.ACTION);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23 on, so it is only added there.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context.getApplicationContext(), REPEAT_TASK_REQUEST, intent, flags);
    }

    /**
     * Starts the repeating RepeatTaskScheduler broadcast: first after triggerDelay ms, then every
     * interval ms. An earlier schedule is replaced.
     */
    public static void setRepeatTasks(Context context, long triggerDelay, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getRepeatPendingIntent(context);
        // Clears any alarm scheduled earlier under this PendingIntent before the new timing is
        // set.
        alarmManager.cancel(pendingIntent);
        // ELAPSED_REALTIME counts from boot, so changing the wall clock does not move the alarm.
        // It does not wake a sleeping device; the broadcast waits until the device wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + triggerDelay, interval, pendingIntent);
        Log.i(TAG, "setRepeatTasks: delay = " + triggerDelay + ", interval = " + interval);
    }

    public static void cancelRepeatTasks(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getRepeatPendingIntent(context));
        Log.i(TAG, "cancelRepeatTasks");
    }

    /**
     * The pen touched page pageNO of book bookID: makes that book (created on first use) and its
     * page current and opens the pen editor there. tag is the caller's TAG (for the log).
     */
    public static void GoDoEditActivity(int bookID, int pageNO, Activity activity, String tag) {
        Log.i(TAG, tag + " -> GoDoEditActivity: bookID = " + bookID + ", pageNO = " + pageNO);
        if (activity == null) {
            return;
        }
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        // Resets the shared objects and parameters before the book lookup fills them for this
        // page.
        ApplicationResources.getInstance().initCommonObject();
        ApplicationResources.initCommonParameter();
        setDisplayScale(bookID);

        // Stays newFlag unless a row for this page already exists, in which case oldFlag tells the
        // editor to open existing content.
        String intentFlag = Constants.newFlag;
        Book book = dao.IsBookExist(bookID);
        ClassType classType;
        if (book == null) {
            book = createPenBook(activity, bookID);
            classType = createPenBookClassType(book);
        } else {
            classType = dao.getClassifyByTable("id=?", new String[]{String.valueOf(book.getId())});
        }
        ApplicationResources.setCurBook(book);
        // A class type without a customer id, or none at all, leaves the current class type
        // unchanged.
        if (classType != null && classType.getCustomerId() != null) {
            ApplicationResources.getInstance().setCurClassType(classType);
        }

        // 当前书的页表
        ApplicationResources.gCurPageTableName = Constants.getPageTableName(book.getCustomerId());
        // The page table is created before it is queried, so a new book has an empty table instead
        // of no table.
        dao.createTable(Constants.getCreatePageTableNameString(ApplicationResources.gCurPageTableName));
        Page page = dao.getPageFromTableName(ApplicationResources.gCurPageTableName, "page_no=?",
                new String[]{String.valueOf(pageNO)});
        if (page != null) {
            // Also sets the current point table from the page row, so the editor writes strokes to
            // the existing table.
            ApplicationResources.gCurPointTableName = page.getPointTableName();
            ApplicationResources.getInstance().setCurPage(page);
            intentFlag = Constants.oldFlag;
        }

        // SmartPenEnterActivity returns to the book list when it is closed
        ApplicationResources.isPenJump = true;

        // The extras repeat bookID and pageNO even though the book and page are already set in
        // ApplicationResources.
        Intent intent = new Intent(activity, SmartPenEnterActivity.class);
        intent.putExtra("bookID", bookID);
        intent.putExtra("pageNO", pageNO);
        intent.putExtra(Constants.intentFlag, intentFlag);
        activity.startActivity(intent);
    }

    /**
     * The display scale of pen book bookID (book 0 and book 21); other books keep the current one.
     */
    public static void setDisplayScale(int bookID) {
        switch (bookID) {
            case 0:
                // Book 0 uses scale 3 and book 21 uses scale 4. GoDoEditActivity calls this before
                // the editor opens.
                ApplicationResources.setDisplayScale(3);
                break;
            case 21:
                ApplicationResources.setDisplayScale(4);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the book row (and its group) for a pen book seen for the first time.
     */
    private static Book createPenBook(Context context, int bookID) {
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        String bookName = context.getString(R.string.my_book);
        // Groups are found by this description, so each pen book id gets at most one group, e.g.
        // "g_21" for book 21.
        String g_describe = "g_" + bookID;
        Group group = dao.getGroupFromTable("g_describe=?", new String[]{g_describe});
        if (group == null) {
            dao.AddGroupToTable("MAC_0001", "B", g_describe, 1);
            // The new row is read back to get its generated id, and the group's g_id is derived
            // from that id.
            String g_id = Constants.getCustomerId(dao.getGroupFromTable("g_describe=?", new String[]{g_describe}).getId());
            ContentValues cv = new ContentValues();
            cv.put("g_id", g_id);
            dao.UpDataGroupToTable(cv, "g_describe=?", new String[]{g_describe});
            group = dao.getGroupFromTable("g_describe=?", new String[]{g_describe});
        }
        Book book = dao.initBook(bookID, bookName, bookID, 1, (int) ApplicationResources.A5_WIDTH,
                (int) ApplicationResources.A5_HEIGHT, "", "");
        dao.InsertBooK(book);
        // Read back so that the book has its database id, which the name and customer id are
        // derived from.
        book = dao.IsBookExist(bookID);
        // 书名 = 我的笔记本 + 两位编号（与其它创建书的地方一致）
        int number = book.getId() - 3;
        // number is the id minus 3 and padded to two digits. For example, id 7 gives number 4 and
        // the name plus "04"; id 15 gives 12 and the name plus "12"; a negative number is not
        // padded.
        book.setBookName(number < 10 && number >= 0 ? bookName + "0" + number : bookName + number);
        book.setCustomerId(Constants.getCustomerId(book.getId()));
        book.setBookGroupId(Constants.getGroupID(group.getGroupType(), group.getGroupID()));
        dao.upDateBookInfo(book, "id=?", new String[]{String.valueOf(book.getId())});
        // Read again by its new customer id, so the caller gets the row exactly as saved.
        return dao.getBookByID(book.getCustomerId());
    }

    /**
     * Adds the class type of a new pen book and creates its class table.
     */
    private static ClassType createPenBookClassType(Book book) {
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        ContentValues cv = new ContentValues();
        cv.put("class_name", book.getBookName());
        cv.put("class_type", 0);
        dao.InsertClassTypeToTable(cv);
        // Assumes the last class type is the row inserted just above, so these two steps must stay
        // together.
        ClassType classType = dao.getLastClassType();
        if (classType == null) {
            return null;
        }
        String customerID = Constants.getCustomerId(classType.getId());
        String classTableName = Constants.getClassTableName(customerID);
        // The class table name comes from the customer id, which in turn comes from the row id, so
        // the row must exist before the table is created.
        dao.createTable(Constants.getCreateClassTableString(classTableName));
        ContentValues values = new ContentValues();
        values.put("customer_id", customerID);
        values.put("class_table_name", classTableName);
        dao.UpdataClassType(values, "id=?", new String[]{String.valueOf(classType.getId())});
        return dao.getClassifyByTable("id=?", new String[]{String.valueOf(classType.getId())});
    }
}
