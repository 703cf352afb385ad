/*
 * Records crashes on any thread. init wraps whatever default uncaught-exception handler is current
 * in a CrashHandler and installs that wrapper in its place. On a crash the handler builds one text
 * report (time, thread name, device model and SDK level, stack trace), logs it and writes it to a
 * file. It then passes the same thread and exception to the wrapped handler. Each call to init
 * wraps the handler already installed, so calling it twice writes each crash twice.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志工具
 * Installs an uncaught-exception handler that logs the crash and writes it to
 * filesDir/crash/crash_<time>.txt, then hands it on to the handler that was installed before.
 */
public class CrashToolUtil {

    private static final String TAG = "CrashToolUtil";

    public static void init(Context context) {
        // The handler is installed for the whole process, so it keeps the application context and
        // not the caller's.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(),
                Thread.getDefaultUncaughtExceptionHandler()));
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Context mContext;
        private final Thread.UncaughtExceptionHandler mDefaultHandler;

        CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
            mContext = context;
            mDefaultHandler = defaultHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // A failure while saving is caught and logged, so the wrapped handler still receives
            // the crash. When there was no earlier handler (null), nothing runs after the report.
            try {
                saveCrashInfo(thread, ex);
            } catch (Throwable t) {
                Log.e(TAG, "uncaughtException: 保存崩溃日志失败", t);
            }
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }

        private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            pw.println("time=" + time);
            pw.println("thread=" + thread.getName());
            pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
            ex.printStackTrace(pw);
            pw.flush();
            String info = sw.toString();
            Log.e(TAG, info);

            File dir = new File(mContext.getFilesDir(), "crash");
            if (!dir.exists()) {
                // The result of mkdirs is not checked. If the folder is still missing, FileWriter
                // throws and uncaughtException logs it.
                dir.mkdirs();
            }
            // The name comes from a second Date, to the second, so it can differ from the time=
            // line by a second. FileWriter overwrites, so of two crashes in the same second only
            // the later report is kept.
            String fileName = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".txt";
            FileWriter writer = new FileWriter(new File(dir, fileName));
            try {
                writer.write(info);
            } finally {
                writer.close();
            }
        }
    }
}
