/*
 * Reads the theme choice from the "pref_theme" preference and resolves theme-dependent colors from
 * it. Each getter calls isDarkTheme, which re-reads and parses the preference on every call, so a
 * changed setting shows on the next call. Any value other than THEME_DARK selects the light color
 * resources.
 */
package com.torterex.android.utils;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import com.torterex.android.Prefs;
import com.torterex.android.R;

public class ThemeManager {

    /**
     * These values are compared with the integer parsed from the stored string preference, so the
     * stored strings are "0" and "1".
     */
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    private static final int DEFAULT_THEME = THEME_LIGHT;

    public static boolean isDarkTheme() {
        return currentTheme() == THEME_DARK;
    }

    public static boolean isLightTheme() {
        return currentTheme() == THEME_LIGHT;
    }

    /**
     * Reads the preference as a string, defaulting to "0" when unset. A non-numeric stored string
     * makes parseInt throw NumberFormatException.
     */
    public static int currentTheme() {
        return Integer.parseInt(Prefs.getString("pref_theme", String.valueOf(DEFAULT_THEME)));
    }

    @ColorInt
    public static int getAccentColor(Context context) {
        // Only isDarkTheme decides the color, so a stored value of 2 would use the light
        // resources.
        return ContextCompat.getColor(context, isDarkTheme() ?
                R.color.colorAccentInverse :
                R.color.colorAccent);
    }

    @ColorInt
    public static int getBackgroundColorPrimary(Context context) {
        return ContextCompat.getColor(context, isDarkTheme() ?
                R.color.colorBackgroundDarkPrimary
                : R.color.colorBackgroundLightPrimary);
    }

    @ColorInt
    public static int getBackgroundColorSecondary(Context context) {
        return ContextCompat.getColor(context, isDarkTheme() ?
                R.color.colorBackgroundDarkSecondary
                : R.color.colorBackgroundLightSecondary);
    }

    @ColorInt
    public static int getBackgroundColorTertiary(Context context) {
        return ContextCompat.getColor(context, isDarkTheme() ?
                R.color.colorBackgroundDarkTertiary
                : R.color.colorBackgroundLightTertiary);
    }

    @ColorInt
    public static int getTextColorPrimary(Context context) {
        // The dark theme maps to textColorPrimary and the light theme to textColorPrimaryInverse.
        // getTextColorSecondary follows the same pattern.
        return ContextCompat.getColor(context, isDarkTheme() ?
                R.color.textColorPrimary
                : R.color.textColorPrimaryInverse);
    }

    @ColorInt
    public static int getTextColorSecondary(Context context) {
        return ContextCompat.getColor(context, isDarkTheme() ?
                R.color.textColorSecondary
                : R.color.textColorSecondaryInverse);
    }
}
