package com.milera.walletspasswordfreeversion.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import model.password.SettingKey;

/**
 * Keeps the settings in the default SharedPreferences under each key's name and tells the
 * listeners of a key after it is stored.
 */
public class MyApplication extends Application {
    private final Map<SettingKey, List<SettingChangeListener>> settingListeners = new EnumMap<>(SettingKey.class);

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private List<SettingChangeListener> getListeners(SettingKey key) {
        List<SettingChangeListener> listeners = settingListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            settingListeners.put(key, listeners);
        }
        return listeners;
    }

    public String getSetting(SettingKey key, String defaultValue) {
        return getPreferences().getString(key.name(), defaultValue);
    }

    public void putSetting(SettingKey key, String value) {
        getPreferences().edit().putString(key.name(), value).apply();
        // A copy, so a listener may remove itself while it is told.
        for (SettingChangeListener listener : new ArrayList<>(getListeners(key))) {
            listener.onSettingChanged(key);
        }
    }

    public void addSettingListener(SettingKey key, SettingChangeListener listener) {
        getListeners(key).add(listener);
    }

    public void removeSettingListener(SettingKey key, SettingChangeListener listener) {
        getListeners(key).remove(listener);
    }
}
