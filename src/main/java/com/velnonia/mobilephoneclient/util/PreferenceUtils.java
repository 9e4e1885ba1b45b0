/*
 * Stores typed settings in one private SharedPreferences file. Each getter returns the caller's
 * default when the key is absent. Each setter writes one key and commits it synchronously, so the
 * value is on disk before the call returns. A key must always be read with the same type it was
 * written with.
 */
package com.velnonia.mobilephoneclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，全部保存在同一个SharedPreferences文件中
 */
public class PreferenceUtils {

    /**
     * Renaming this file name would leave every saved setting unreachable.
     */
    public static final String PREF_NAME = "mobilephoneclient";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // commit blocks until the write finishes. Its success flag is ignored here and in the
        // other setters.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static long getPrefLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    // 写入getPrefLong读取的同一个键
    public static void setSettingLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }
}
