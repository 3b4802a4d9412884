/*
 * Points the static prefs and editor fields at the named preference file; all callers share them,
 * so open the wanted file right before each use.
 */
package com.solsatix.klickey.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefs;

    public static void open(String name, int mode, Context context) {

        try {
            prefs = context.getSharedPreferences(name, mode);
            editor = prefs.edit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
