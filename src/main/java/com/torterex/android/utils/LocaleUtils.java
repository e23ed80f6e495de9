/*
 * Reads the first locale of the current resource configuration and tests whether its language is
 * German.
 */
package com.torterex.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 a configuration holds a locale list whose index 0 is the preferred locale;
        // older versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    public static boolean isGerman(Context context) {
        // Compares language codes only, so de-DE and de-AT both count as German.
        return Locale.GERMAN.getLanguage().equals(getCurrentLocale(context).getLanguage());
    }
}
