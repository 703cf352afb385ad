/*
 * Debug logging over Android's Log. out() logs an object's text at error level only while DEUBG is
 * true, using a tag built from stack-trace class and method names when CLASS_METHOD is on and the
 * object is non-null; otherwise it uses TAG_DEBUG, and a null object is logged as "null".
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.util.Log;

public class F {
    public static final String TAG_DEBUG = "zgp_lib";

    public static boolean DEUBG = true;
    public static boolean CLASS_METHOD = true;

    public static void LogD(String str)
    {
        Log.d(str, str + "===" + str);
    }

    public static void out(Object obj)
    {
        if (DEUBG) {
            if (CLASS_METHOD && DEUBG && obj != null) {
                Log.e(getClassName(Thread.currentThread().getStackTrace()[3].getClassName())
                        + "#" + Thread.currentThread().getStackTrace()[2].getMethodName(), obj.toString());
            } else if (DEUBG && obj != null) {
                Log.e(TAG_DEBUG, obj.toString());
            } else if (DEUBG) {
                try {
                    Log.e(TAG_DEBUG, obj + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getClassName(String name)
    {
        int lastIndex = name.lastIndexOf(".");
        StringBuffer str = new StringBuffer(name);
        // Keeps the text after the last dot, so "a.b.Foo" gives "Foo". A name of two characters or
        // fewer gives an empty string.
        return name.length() > 2 ? str.substring(lastIndex + 1) : "";
    }
}
