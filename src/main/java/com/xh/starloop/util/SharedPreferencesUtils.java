package com.xh.starloop.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences helper. The default file holds the app-wide values (user, search history); a named
 * file (the current Wi-Fi name) keeps each network's own device binding and sound settings. Objects are
 * stored as JSON. Absent values read as null, "" or false.
 */
public class SharedPreferencesUtils {
    private static final String DEFAULT_FILE = "starloop";
    private static final Gson gson = new Gson();
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences sp(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static <T> T getObject(String key, Class<T> cls) {
        String json = sp(DEFAULT_FILE).getString(key, null);
        return json == null ? null : gson.fromJson(json, cls);
    }

    public static void putObject(String key, Object value) {
        sp(DEFAULT_FILE).edit().putString(key, gson.toJson(value)).apply();
    }

    public static String getString(String key) {
        return getString(DEFAULT_FILE, key);
    }

    public static void putString(String key, String value) {
        putString(DEFAULT_FILE, key, value);
    }

    public static void remove(String key) {
        sp(DEFAULT_FILE).edit().remove(key).apply();
    }

    public static String getString(String file, String key) {
        return sp(file).getString(key, "");
    }

    public static void putString(String file, String key, String value) {
        sp(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key) {
        return sp(file).getBoolean(key, false);
    }

    public static void putBoolean(String file, String key, boolean value) {
        sp(file).edit().putBoolean(key, value).apply();
    }
}
