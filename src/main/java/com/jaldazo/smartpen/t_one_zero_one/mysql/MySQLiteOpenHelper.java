/*
 * Opens the app's SQLite database "smartpen.db" at schema version 1. When the file is first
 * created it runs ten CREATE statements, one per table, with the SQL text supplied by Constants.
 * On a version change it only logs, so tables that already exist are left as they are.
 */
package com.jaldazo.smartpen.t_one_zero_one.mysql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

/**
 * 数据库连接
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = MySQLiteOpenHelper.class.getSimpleName();

    public MySQLiteOpenHelper(Context context) {
        // The version number passed here is what SQLiteOpenHelper compares with the stored one;
        // raising it calls onUpgrade, which changes no tables.
        super(context, "smartpen.db", null, 1);
    }

    /**
     * 只在数据库第一建立的时候被执行
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //用来创建数据库

        Log.e(TAG, "==============MySQLiteOpenHelper onCreate=========================");
        // Each statement runs inside the helper's creation transaction, so an exception from any
        // one of them fails the whole database open.
        db.execSQL(Constants.getCreateBookTableString());
        db.execSQL(Constants.getCreateRecordTableString());
        db.execSQL(Constants.getCreatInputTableString());
        db.execSQL(Constants.getCreateClassTypeTableString());
        db.execSQL(Constants.getCreateScheduleTableString());
        db.execSQL(Constants.getCreateUserTableString());
        db.execSQL(Constants.getCreateShareTableString());
        db.execSQL(Constants.getCreateShareLinkTableString());
        db.execSQL(Constants.getCreateGroupTableString());
        db.execSQL(Constants.getCreateMessageTableString());

    }

    /**
     * 数据库版本更新时只打印日志
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is altered or dropped here, so a higher version number keeps the old schema and
        // data unchanged.
        Log.e(TAG, "==============MySQLiteOpenHelper onUpgrade=========================");
    }

}
