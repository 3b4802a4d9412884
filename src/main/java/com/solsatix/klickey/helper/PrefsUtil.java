/*
 * Reads and writes single booleans in the fixed 'HeadKey' preference file, opening it on each
 * call; commit writes synchronously before setBoolean returns.
 */
package com.solsatix.klickey.helper;

import android.content.Context;

public class PrefsUtil {

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("HeadKey", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("HeadKey", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
