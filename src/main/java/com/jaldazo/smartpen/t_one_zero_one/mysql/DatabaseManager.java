package com.jaldazo.smartpen.t_one_zero_one.mysql;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理（单例）
 * Shares one SQLiteDatabase between the UI thread and background threads. Every openDatabase is
 * paired with a closeDatabase; the database is opened on the first open and closed when the last
 * user closes it, so one thread never closes it under another.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;

    private int mOpenCounter = 0;//打开计数
    private SQLiteDatabase mDatabase;

    private DatabaseManager() {
    }

    /**
     * Called once at start-up with the app's helper. A later call with another helper replaces
     * it, closing the database of the old one.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        // Compared by reference, so passing the same helper again keeps the open database and its
        // counter untouched.
        if (mDatabaseHelper != helper) {
            instance.reset();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Every open is counted, even when the database is already open, so each caller's close
        // has a matching count to remove.
        mOpenCounter++;
        // Also reopens when the database was closed while opens were still counted.
        if (mDatabase == null || !mDatabase.isOpen()) {
            // 第一次打开数据库
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * The counter never goes below 0, so an extra close (after an open whose close was skipped by
     * an exception, or the other way round) does no harm.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        // Only the last close actually closes; mDatabase is then null, so a further close does
        // nothing.
        if (mOpenCounter == 0 && mDatabase != null) {
            // 关闭数据库
            mDatabase.close();
            mDatabase = null;
        }
    }

    private synchronized void reset() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        mDatabase = null;
        // Outstanding opens are forgotten; their later closes stop at the floor of 0.
        mOpenCounter = 0;
    }
}
