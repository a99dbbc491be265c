/*
 * Caches one PreferenceStore per preferences name and forwards typed reads and writes to
 * SharedPreferences, with several aliases per operation. getInstance(name) is the only place that
 * builds stores, and every other factory reaches it. The cache is tied to the context
 * AppContextHolder returns: when that reference changes, all cached stores are dropped and rebuilt
 * on demand. Writes use apply(), so they land in memory at once and reach disk in the background.
 */
package com.briritor.kernel.store.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.base.AppContextHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key-value settings over SharedPreferences; getInstance() is the default store, getInstance(name)
 * a named one. Objects are kept as fastjson text.
 */
public class PreferenceStore {
    private static final String DEFAULT_NAME = "kernel_prefs";
    /**
     * Keyed by preferences name; it is read and changed only inside the synchronized
     * getInstance(name).
     */
    private static final Map<String, PreferenceStore> stores = new HashMap<>();
    /**
     * The context the cached stores were opened with, compared by reference to spot a new one.
     */
    private static Context storesContext;
    private final SharedPreferences preferences;

    PreferenceStore(String name) {
        preferences = AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    /** One store per name for the current application context. */
    public static synchronized PreferenceStore getInstance(String name) {
        // A different context object empties the cache, so no store outlives the context it was
        // opened with.
        if (storesContext != AppContextHolder.getContext()) {
            stores.clear();
            storesContext = AppContextHolder.getContext();
        }
        PreferenceStore store = stores.get(name);
        if (store == null) {
            store = new PreferenceStore(name);
            stores.put(name, store);
        }
        return store;
    }

    public static PreferenceStore getDefault() {
        return getInstance();
    }

    public static PreferenceStore getByName(String name) {
        return getInstance(name);
    }

    public static PreferenceStore getInstanceByName(String name) {
        return getInstance(name);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public int getIntOrDefault(String key, int defValue) {
        return getInt(key, defValue);
    }

    public int readInt(String key) {
        return getInt(key);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    /** Numbers are kept as int, booleans and strings as such, anything else as JSON. */
    public void save(String key, Object value) {
        // Any Number is narrowed by intValue: a Long of 5000000000L is stored as 705032704 and a
        // Double of 2.7 as 2, and getInt reads it back.
        if (value instanceof Number) {
            putInt(key, ((Number) value).intValue());
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            putString(key, (String) value);
        } else {
            // Other objects, lists and maps among them, are stored as fastjson text that getObject
            // can parse.
            putString(key, JSON.toJSONString(value));
        }
    }

    public void saveObject(String key, List<?> list) {
        putString(key, JSON.toJSONString(list));
    }

    /** The stored JSON as the given type, or as a list of it when a list was saved; null if absent. */
    public Object getObject(String key, Class<?> type) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        // Text whose trimmed form starts with '[' comes back as a List of type through parseArray,
        // so lists from saveObject round-trip; anything else is parsed as one object.
        return json.trim().startsWith("[") ? JSON.parseArray(json, type) : JSON.parseObject(json, type);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
