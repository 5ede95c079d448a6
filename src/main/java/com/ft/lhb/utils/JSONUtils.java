/*
 * Wrappers around org.json that return a default or null instead of throwing JSONException.
 * printErrors controls stack traces only in the string and boolean getters; getInt,
 * getIntOrDefault, parseObject and the put helpers always print.
 */
package com.ft.lhb.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    private JSONUtils() {
        throw new AssertionError();
    }

    /**
     * if want to turn on json error print, set true
     */
    public static boolean printErrors = true;

    /**
     * Returns 0 when the key is absent or its value cannot be read as an int. jsonObject must not
     * be null.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        int ret = 0;

        if (jsonObject.has(key))
            try {
                ret = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return ret;
    }

    /**
     * get json int
     */
    public static int getIntOrDefault(JSONObject jsonObject, String key, int defaultValue) {
        // Returns defaultValue when the object is null, the key is missing, or the value cannot be
        // read as an int.
        int ret = defaultValue;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                ret = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * get json string
     */
    public static String getStringOrDefault(JSONObject jsonObject, String key,
                                            String defaultValue) {
        String result = defaultValue;
        // Does not check has(key). A missing key makes getString throw, and the catch leaves
        // defaultValue in place.
        if (jsonObject != null && !isEmpty(key)) {
            try {
                result = jsonObject.getString(key);
            } catch (JSONException e) {
                if (printErrors)
                    e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Safe parse JSONObject
     */
    public static JSONObject parseObject(String str) {
        // Returns null for text that is not a JSON object, so callers must check the result.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * null safe check
     */
    public static boolean isEmpty(CharSequence s) {
        return (s == null || s.length() == 0);
    }

    /**
     * get json boolean
     */
    public static boolean getBooleanOrDefault(JSONObject jsonObject, String key,
                                              boolean defaultValue) {
        // Returns defaultValue when the object is null, the key is empty or missing, or the value
        // cannot be read as a boolean.
        boolean result = defaultValue;
        if (jsonObject != null && !isEmpty(key)) {
            try {
                result = jsonObject.getBoolean(key);
            } catch (JSONException e) {
                if (printErrors)
                    e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Safe get json string
     */
    public static String getString(JSONObject jsonObject, String key) {
        // Same as getStringOrDefault with a null default.
        String result = null;
        if (jsonObject != null && !isEmpty(key)) {
            try {
                result = jsonObject.getString(key);
            } catch (JSONException e) {
                if (printErrors)
                    e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Safe put int to json
     */
    public static void putInt(JSONObject jsonObject, String key, int value) {
        // Any JSONException is printed and swallowed, so the object may be left without the key.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe put String to json
     */
    public static void putString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
