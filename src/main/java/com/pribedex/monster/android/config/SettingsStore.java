/*
 * One shared instance reads and writes string settings. Each call fetches the preferences file
 * anew through the application context, so MyApplication's context must be set before the first
 * use.
 */
package com.pribedex.monster.android.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribedex.monster.android.MyApplication;

/**
 * App settings kept across restarts, in the private preferences file "settings".
 */
public class SettingsStore {

    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never set.
     */
    public String getProperty(String key) {
        return prefs().getString(key, null);
    }

    public void setProperty(String key, String value) {
        // commit() writes synchronously on the calling thread before it returns.
        prefs().edit().putString(key, value).commit();
    }
}
