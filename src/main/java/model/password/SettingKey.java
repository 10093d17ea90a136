/*
 * Names the settings the app reads and writes, used as lookup keys.
 */
package model.password;

public enum SettingKey {
    LOCK_PATTERN, JAZZY_EFFECT, JAZZY_EFFECT_INTRODUCTION, LAST_SHOW_PASSWORDGROUP_NAME, IS_SHOWED_DRAWER;
}
