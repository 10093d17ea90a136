/*
 * On a fresh install with no saved unlock pattern, MainActivity finishes at once and starts the
 * pattern creation screen. The test follows that start and checks the screen's heading, plus the
 * welcome dialog's title and message.
 */
package com.milera.walletspasswordfreeversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.milera.walletspasswordfreeversion.activity.CreateUnlockPatternActivity;
import com.milera.walletspasswordfreeversion.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void freshInstallShowsCreatePatternScreenWithWelcomeDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No pattern was saved, so the activity closes itself before showing anything.
        assertTrue(main.isFinishing());

        CreateUnlockPatternActivity create = TestSupport.follow(main);
        assertEquals(create.getString(R.string.create_new), TestSupport.text(create.getWindow().getDecorView(), R.id.create_unlock_pattern_text));
        Dialog welcome = TestSupport.latestDialog();
        assertTrue(welcome.isShowing());
        assertEquals(create.getString(R.string.welcome), TestSupport.text(welcome.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals(create.getString(R.string.set_lock_pattern_first_message), TestSupport.text(welcome.getWindow().getDecorView(), android.R.id.message));
    }
}
