/*
 * Converts between a list of LockPatternView cells and the stored setting, reading and writing
 * through MyApplication's settings. A drawn pattern is checked by loading the stored one and
 * comparing the two in order.
 */
package com.milera.walletspasswordfreeversion.view;

import android.content.Context;

import com.milera.walletspasswordfreeversion.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import model.password.SettingKey;

/**
 * Keeps the unlock pattern in the LOCK_PATTERN setting as a JSON array of dot indexes
 * (row * 3 + column); "[]" is no pattern.
 */
public class LockPatternUtils {

    private static MyApplication getApplication(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static List<LockPatternView.Cell> getSavedPattern(Context context) {
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        try {
            // With nothing stored, the default "[]" yields an empty list; text that is not a JSON
            // array of numbers ends in an IllegalStateException.
            JSONArray indexes = new JSONArray(getApplication(context).getSetting(SettingKey.LOCK_PATTERN, "[]"));
            for (int i = 0; i < indexes.length(); i++) {
                int index = indexes.getInt(i);
                // Index 7, for example, gives row 7 / 3 = 2 and column 7 % 3 = 1, which reverses
                // savePattern's row * 3 + column.
                pattern.add(new LockPatternView.Cell(index / 3, index % 3));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return pattern;
    }

    public static void savePattern(Context context, List<LockPatternView.Cell> pattern) {
        JSONArray indexes = new JSONArray();
        for (LockPatternView.Cell cell : pattern) {
            indexes.put(cell.row * 3 + cell.column);
        }
        getApplication(context).putSetting(SettingKey.LOCK_PATTERN, indexes.toString());
    }

    public static boolean isPatternCorrect(Context context, List<LockPatternView.Cell> pattern) {
        return comparePatterns(getSavedPattern(context), pattern);
    }

    /**
     * True when both hold the same dots in the same order.
     */
    public static boolean comparePatterns(List<LockPatternView.Cell> first, List<LockPatternView.Cell> second) {
        // List equality compares the cells pairwise with Cell.equals, so the same dots in another
        // order fail; a null first list never matches.
        return first != null && first.equals(second);
    }
}
