/*
 * Callback given only the changed SettingKey; handlers re-read the value themselves.
 */
package com.milera.walletspasswordfreeversion.app;

import model.password.SettingKey;

public interface SettingChangeListener {
    void onSettingChanged(SettingKey key);
}
