package com.briritor.kernel.store.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.briritor.kernel.base.AppContextHolder;

/**
 * Key-value settings over SharedPreferences; getInstance() is the default store.
 */
public class PreferenceStore {
    private static final String DEFAULT_NAME = "kernel_prefs";
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(String name) {
        preferences = AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(DEFAULT_NAME);
        }
        return instance;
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
}
