/*
 * Holds one process-wide SharedPreferences and reads and writes typed values through it. Every
 * getter and setter goes through prefs(), which throws IllegalStateException until Builder.build
 * has run, so build must be called before any other use. Writes use apply, so a later read sees
 * the new value at once while the disk write happens in the background.
 */
package com.torterex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {

    /**
     * Null until Builder.build assigns it; a later build replaces it for every caller.
     */
    private static SharedPreferences prefs;

    private Prefs() {
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("Prefs is not built: call Prefs.Builder().build() first");
        }
        return prefs;
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply returns without reporting a failed disk write; a get straight after still returns
        // the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** The language is kept as a string (list preference) under "pref_language". */
    public static int getCurrentLanguage() {
        // The stored string must be a decimal integer, or parseInt throws NumberFormatException.
        // With nothing stored, the default "0" gives 0.
        return Integer.parseInt(getString("pref_language", "0"));
    }

    public static class Builder {
        private Context context;
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        public void build() {
            if (context == null) {
                throw new IllegalStateException("Prefs.Builder needs a context");
            }
            // With useDefault set, the app's default preference file is used; otherwise a private
            // file named after the package is used. The two files never share values.
            prefs = useDefault
                    ? PreferenceManager.getDefaultSharedPreferences(context)
                    : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }
}
