/*
 * Runs the pattern screens under Robolectric: making a first pattern, checking a saved one,
 * changing it from settings, and keeping entries readable but not stored as plain text. The
 * pattern is read back as the LOCK_PATTERN setting, written like "[0,1,2,5]". Each draw sets a
 * status text at once, and `settle` then runs the delayed step that follows. So the tests check
 * the text before and after each settle.
 */
package com.milera.walletspasswordfreeversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.TestSupport;
import com.milera.walletspasswordfreeversion.app.MyApplication;
import com.milera.walletspasswordfreeversion.service.WalletBinder;
import com.milera.walletspasswordfreeversion.view.LockPatternUtils;
import com.milera.walletspasswordfreeversion.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import model.password.Password;
import model.password.SettingKey;

@RunWith(RobolectricTestRunner.class)
public class UnlockPatternTest {
    /**
     * "[]" is the fallback, so a test can assert that nothing was saved.
     */
    private static String savedPattern() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getSetting(SettingKey.LOCK_PATTERN, "[]");
    }

    private static String status(Activity activity, int id) {
        return TestSupport.text(activity.getWindow().getDecorView(), id);
    }

    /**
     * With no saved pattern, the main screen starts the create screen, and `follow` returns that
     * screen.
     */
    private static CreateUnlockPatternActivity openCreate() {
        return TestSupport.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void createSavesTheSamePatternTwiceAndOpensMain() {
        CreateUnlockPatternActivity create = openCreate();
        // Closes the dialog the create screen shows when it opens, so the later draws reach the
        // view.
        TestSupport.latestDialog().dismiss();
        LockPatternView view = create.findViewById(R.id.create_unlock_pattern_view);

        // The first draw only sets the tips text, and the prompt for the second draw appears after
        // settling.
        TestSupport.drawPattern(view, 0, 1, 2, 5);
        assertEquals(create.getString(R.string.set_lock_pattern_first_step_tips), status(create, R.id.create_unlock_pattern_text));
        TestSupport.settle();
        assertEquals(create.getString(R.string.set_lock_pattern_second_step), status(create, R.id.create_unlock_pattern_text));
        TestSupport.drawPattern(view, 0, 1, 2, 5);
        // The second, matching draw saves the pattern before any settle, and the main screen
        // starts only after it.
        assertEquals("[0,1,2,5]", savedPattern());
        TestSupport.settle();

        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    @Test
    public void createWithADifferentSecondPatternShowsMismatchAndStartsOver() {
        CreateUnlockPatternActivity create = openCreate();
        LockPatternView view = create.findViewById(R.id.create_unlock_pattern_view);

        TestSupport.drawPattern(view, 0, 1, 2, 5);
        TestSupport.settle();
        // A different second draw shows the mismatch text and saves nothing. After settling, the
        // screen goes back to the first-step prompt and starts no activity.
        TestSupport.drawPattern(view, 6, 7, 8);
        assertEquals(create.getString(R.string.set_lock_pattern_second_step_error), status(create, R.id.create_unlock_pattern_text));
        assertEquals("[]", savedPattern());
        TestSupport.settle();
        assertEquals(create.getString(R.string.create_new_pattern), status(create, R.id.create_unlock_pattern_text));
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void createWithASavedPatternAsksForItAndRefusesAWrongOne() {
        // With a pattern already saved, the create screen first asks for it. A wrong draw shows
        // the error and, after settling, asks again. The right one leads to the prompt for a new
        // pattern and leaves the saved value as it was.
        LockPatternUtils.savePattern(RuntimeEnvironment.getApplication(), TestSupport.pattern(0, 4, 8));
        CreateUnlockPatternActivity create = Robolectric.buildActivity(CreateUnlockPatternActivity.class).setup().get();
        LockPatternView view = create.findViewById(R.id.create_unlock_pattern_view);
        assertEquals(create.getString(R.string.set_lock_pattern_auth), status(create, R.id.create_unlock_pattern_text));

        TestSupport.drawPattern(view, 2, 4, 6);
        assertEquals(create.getString(R.string.set_lock_pattern_auth_error), status(create, R.id.create_unlock_pattern_text));
        TestSupport.settle();
        assertEquals(create.getString(R.string.set_lock_pattern_auth), status(create, R.id.create_unlock_pattern_text));
        TestSupport.drawPattern(view, 0, 4, 8);
        assertEquals(create.getString(R.string.set_lock_pattern_auth_ok), status(create, R.id.create_unlock_pattern_text));
        TestSupport.settle();
        assertEquals(create.getString(R.string.create_new_pattern), status(create, R.id.create_unlock_pattern_text));
        assertEquals("[0,4,8]", savedPattern());
    }

    @Test
    public void changeChecksTheOldPatternSavesTheNewOneAndReturnsToSettings() {
        // The change screen opened from settings checks the old pattern first, then takes the new
        // one twice, saves it and goes back to the settings screen.
        LockPatternUtils.savePattern(RuntimeEnvironment.getApplication(), TestSupport.pattern(0, 4, 8));
        TestSupport.startService();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_change_pattern).performClick();
        ChangeUnlockPatternActivity change = TestSupport.follow(settings);
        LockPatternView view = change.findViewById(R.id.change_unlock_pattern_view);

        TestSupport.drawPattern(view, 2, 4, 6);
        assertEquals(change.getString(R.string.set_lock_pattern_auth_error), status(change, R.id.change_unlock_pattern_text));
        TestSupport.settle();
        TestSupport.drawPattern(view, 0, 4, 8);
        TestSupport.settle();
        assertEquals(change.getString(R.string.set_lock_pattern_first_step), status(change, R.id.change_unlock_pattern_text));
        TestSupport.drawPattern(view, 3, 4, 5);
        TestSupport.settle();
        TestSupport.drawPattern(view, 3, 4, 5);
        assertEquals("[3,4,5]", savedPattern());
        TestSupport.settle();
        Intent back = shadowOf(change).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(change.isFinishing());

        // A fresh change screen now refuses the old pattern and accepts the new one.
        ChangeUnlockPatternActivity again = Robolectric.buildActivity(ChangeUnlockPatternActivity.class).setup().get();
        view = again.findViewById(R.id.change_unlock_pattern_view);
        TestSupport.drawPattern(view, 0, 4, 8);
        assertEquals(again.getString(R.string.set_lock_pattern_auth_error), status(again, R.id.change_unlock_pattern_text));
        TestSupport.settle();
        TestSupport.drawPattern(view, 3, 4, 5);
        assertEquals(again.getString(R.string.set_lock_pattern_auth_ok), status(again, R.id.change_unlock_pattern_text));
    }

    @Test
    public void storedEntriesFollowThePatternAndAreNotPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        LockPatternUtils.savePattern(context, TestSupport.pattern(0, 1, 2));
        WalletBinder binder = TestSupport.startService();
        Password entry = new Password();
        entry.setTitle("Mail");
        entry.setUserName("me@example.org");
        entry.setPassword("s3cret-Pw");
        entry.setNote("recovery code 1234");
        entry.setGroupName("Work");
        entry.setCreateDate(1000L);
        binder.saveEntry(entry);
        TestSupport.settle();

        // The pattern is replaced after the entry was saved, and the restart below must still read
        // that entry back.
        LockPatternUtils.savePattern(context, TestSupport.pattern(6, 7, 8));
        TestSupport.settle();
        // A new start reads the entries under the pattern that is saved now.
        binder = TestSupport.startService();
        List<Password> loaded = TestSupport.storedEntries(binder, "Work");

        assertEquals(1, loaded.size());
        // The entry was serialized with id 0, so only its id is replaced before every other field
        // is compared.
        assertEquals(entry.toJson().replace("\"id\":0", "\"id\":" + loaded.get(0).getId()), loaded.get(0).toJson());
        // Reads the database file directly, past the service. None of the four text columns may
        // contain any of the four plain values, which makes sixteen checks.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("wallet.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = raw.rawQuery("SELECT title, user_name, password, note FROM password", null);
        assertTrue(cursor.moveToFirst());
        for (int column = 0; column < 4; column++) {
            String stored = cursor.getString(column);
            for (String text : new String[]{"Mail", "me@example.org", "s3cret-Pw", "recovery code 1234"}) {
                assertFalse(stored.contains(text));
            }
        }
        cursor.close();
        raw.close();
    }

}
