/*
 * Stores the dark-theme choice as the boolean preference theme_app in the default shared
 * preferences, with false meaning light, and either applies it to a context or restarts an
 * activity so a change shows.
 */
package util.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.milera.walletspasswordfreeversion.R;

public class ThemeHelper {

    private static SharedPreferences preferences;
    static SharedPreferences.Editor editor;

    /**
     * setTheme affects only views inflated afterwards, so this must run before setContentView.
     */
    public static void applyTheme(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        boolean enabled = preferences.getBoolean("theme_app", false);
        int theme;
        if (enabled) {
            theme = R.style.DarkTheme;
        } else {
            theme = R.style.LightTheme;
        }
        c.setTheme(theme);
    }

    public static boolean isDarkTheme(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        return preferences.getBoolean("theme_app", false);
    }

    public static void setDarkTheme(AppCompatActivity c, boolean isDark) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        editor = preferences.edit();
        editor.putBoolean("theme_app", isDark);
        // apply writes to disk asynchronously but updates the in-memory value at once, so a read
        // by the relaunched activity already sees the new choice.
        editor.apply();
        // Finishing and starting the same activity class recreates it behind a fade, which is how
        // the new theme takes effect.
        c.finish();
        c.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        c.startActivity(new Intent(c, c.getClass()));
    }
}
