/*
 * Static wrapper around one SharedPreferences instance, which PrefsBuilder.build sets through
 * init. Every accessor throws until that has happened.
 */
package com.quabelix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Prefs {

    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            throw new RuntimeException("Prefs class not correctly instantiated please call Builder.setContext().build(); in the Application class onCreate.");
        } else {
            return prefs;
        }
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    static void init(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit().putString(key, value);
        // commit is used only below Gingerbread, where apply is not available. apply writes to
        // disk asynchronously and returns at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) editor.commit();
        else editor.apply();
    }

}
