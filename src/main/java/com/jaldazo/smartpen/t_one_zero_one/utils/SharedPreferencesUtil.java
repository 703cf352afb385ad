package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App flags kept in one fixed preferences file (for example "first_open", the first-run guide
 * flag). Unlike SharePreferencesUtils it is static and takes no file name.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "app_config";//保存的文件名

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is on disk when this returns. It blocks the
        // calling thread while writing.
        sp.edit().putBoolean(key, value).commit();
    }
}
