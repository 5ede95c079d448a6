/*
 * Static helpers over Android SharedPreferences: each call opens the named preference file through
 * sp and reads or writes one key. Reads return the caller's default when the key is absent.
 * Without a default, getString gives null, getInt and getLong give -1, getFlag gives false and
 * getValue(String) gives "". Writes go through edit() and apply(), so the value is in memory at
 * once and reaches disk in the background, with no success result. saveString, put, putValue,
 * getFlag and the getValue overloads only forward to the typed methods.
 */
package com.ft.lhb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name ("LHDS_PREFS", "info", "device"), context and key.
 */
public class PreferencesUtils {

    /**
     * The file is looked up by name on each call rather than cached. MODE_PRIVATE limits it to
     * this app.
     */
    private static SharedPreferences sp(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String name, Context context, String key) {
        return getString(name, context, key, null);
    }

    public static String getString(String name, Context context, String key, String defValue) {
        return sp(name, context).getString(key, defValue);
    }

    public static void putString(String name, Context context, String key, String value) {
        sp(name, context).edit().putString(key, value).apply();
    }

    public static void saveString(String name, Context context, String key, String value) {
        putString(name, context, key, value);
    }

    /**
     * A stored -1 can't be told apart from a missing key here; use the four-argument form to
     * choose another default.
     */
    public static int getInt(String name, Context context, String key) {
        return getInt(name, context, key, -1);
    }

    public static int getInt(String name, Context context, String key, int defValue) {
        return sp(name, context).getInt(key, defValue);
    }

    public static void putInt(String name, Context context, String key, int value) {
        sp(name, context).edit().putInt(key, value).apply();
    }

    public static void put(String name, Context context, String key, int value) {
        putInt(name, context, key, value);
    }

    public static long getLong(String name, Context context, String key) {
        return getLong(name, context, key, -1);
    }

    public static long getLong(String name, Context context, String key, long defValue) {
        return sp(name, context).getLong(key, defValue);
    }

    public static void putLong(String name, Context context, String key, long value) {
        sp(name, context).edit().putLong(key, value).apply();
    }

    public static void putValue(String name, Context context, String key, long value) {
        putLong(name, context, key, value);
    }

    public static boolean getBoolean(String name, Context context, String key, boolean defValue) {
        return sp(name, context).getBoolean(key, defValue);
    }

    public static boolean getFlag(String name, Context context, String key) {
        return getBoolean(name, context, key, false);
    }

    public static void putBoolean(String name, Context context, String key, boolean value) {
        sp(name, context).edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike the three-argument getString, a missing key gives "" rather than null.
     */
    public static String getValue(String name, Context context, String key) {
        return getString(name, context, key, "");
    }

    public static int getValue(String name, Context context, String key, int defValue) {
        return getInt(name, context, key, defValue);
    }

    public static long getValue(String name, Context context, String key, long defValue) {
        return getLong(name, context, key, defValue);
    }

    /**
     * Deletes one key from the named file only; other files are untouched.
     */
    public static void remove(String name, Context context, String key) {
        sp(name, context).edit().remove(key).apply();
    }

    /**
     * Empties every key of the named file, applied in the background like the other writes.
     */
    public static void clear(String name, Context context) {
        sp(name, context).edit().clear().apply();
    }
}
