/*
 * Tests the pattern helpers and the pattern view. Two patterns compare equal only with the same
 * dots in the same order. A saved pattern is kept as a bracketed list of dot indexes in the
 * LOCK_PATTERN setting and read back from it. The view sends listener events only while it is
 * enabled, and it reports each dot once.
 */
package com.milera.walletspasswordfreeversion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.TestSupport;
import com.milera.walletspasswordfreeversion.activity.CreateUnlockPatternActivity;
import com.milera.walletspasswordfreeversion.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.password.SettingKey;

@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

    @Test
    public void comparePatternsWantsTheSameDotsInTheSameOrder() {
        assertTrue(LockPatternUtils.comparePatterns(TestSupport.pattern(0, 4, 8), TestSupport.pattern(0, 4, 8)));
        // The reversed order, a shorter pattern and a null first pattern all compare as different.
        assertFalse(LockPatternUtils.comparePatterns(TestSupport.pattern(0, 4, 8), TestSupport.pattern(8, 4, 0)));
        assertFalse(LockPatternUtils.comparePatterns(TestSupport.pattern(0, 4, 8), TestSupport.pattern(0, 4)));
        assertFalse(LockPatternUtils.comparePatterns(null, TestSupport.pattern(0)));
    }

    @Test
    public void patternIsStoredAsDotIndexesInTheLockPatternSetting() {
        Context context = RuntimeEnvironment.getApplication();
        MyApplication app = (MyApplication) context;
        // Before any save, the stored pattern reads back as empty.
        assertTrue(LockPatternUtils.getSavedPattern(context).isEmpty());

        LockPatternUtils.savePattern(context, TestSupport.pattern(2, 4, 6, 7));
        // Saved without spaces, for example "[2,4,6,7]", the same text the other tests compare.
        assertEquals("[2,4,6,7]", app.getSetting(SettingKey.LOCK_PATTERN, null));
        assertEquals(TestSupport.pattern(2, 4, 6, 7), LockPatternUtils.getSavedPattern(context));
        assertTrue(LockPatternUtils.isPatternCorrect(context, TestSupport.pattern(2, 4, 6, 7)));
        assertFalse(LockPatternUtils.isPatternCorrect(context, TestSupport.pattern(2, 4, 6)));
    }

    @Test
    public void viewTakesNoTouchWhileDisabledAndReportsEachDotOnce() {
        CreateUnlockPatternActivity activity = Robolectric.buildActivity(CreateUnlockPatternActivity.class).setup().get();
        LockPatternView view = activity.findViewById(R.id.create_unlock_pattern_view);
        final List<String> events = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                events.add("start");
            }

            @Override
            public void onPatternCleared() {
                events.add("cleared");
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                events.add("added " + pattern.size());
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                events.add("detected " + pattern.equals(TestSupport.pattern(0, 1, 4)));
            }
        });

        // While disabled, a full draw gives the listener no event at all.
        view.setEnabled(false);
        TestSupport.drawPattern(view, 0, 1, 4);
        assertTrue(events.isEmpty());

        view.setEnabled(true);
        // Dots 1 and 0 are touched again but not added again. So there are three "added" events,
        // and the detected pattern is exactly 0, 1, 4. "cleared" comes before "start" at the touch
        // down.
        TestSupport.drawPattern(view, 0, 1, 1, 0, 4);
        assertEquals(Arrays.asList("cleared", "start", "added 1", "added 2", "added 3", "detected true"), events);
    }
}
