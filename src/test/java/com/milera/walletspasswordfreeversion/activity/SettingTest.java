/*
 * Runs the settings screen under Robolectric and checks five features: export of every entry to a
 * backup file, the failure toasts, import from a chosen backup, the dark theme switch and the list
 * effect choice. Before each test, a pattern is saved, the service is started and the screen is
 * built and settled, so every test shares one `binder` and one `settings` screen. The `export` and
 * `searchBackups` helpers click through each two-step dialog and return the dialog shown last. The
 * tests then read the files, the toasts and the stored entries to check the result.
 */
package com.milera.walletspasswordfreeversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.TestSupport;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.password.Password;
import model.password.SettingKey;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private WalletBinder binder;
    private SettingActivity settings;

    @Before
    public void open() {
        TestSupport.savePattern();
        binder = TestSupport.startService();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.settle();
    }

    /**
     * Resolves the `isLightTheme` attribute against the given theme and treats any nonzero data as
     * light. This lets a dialog's theme be checked without knowing its style.
     */
    private static boolean isLight(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /**
     * Returns the raw resolved value of `textColorFocused`. The light and dark themes give
     * different values, so comparing these numbers shows which theme a screen took.
     */
    private static int focusedColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.textColorFocused, value, true);
        return value.data;
    }

    /**
     * Clicks the export row and then the confirm button, and settles so the write and the dialog
     * that follows it have run. The returned dialog is that follow-up dialog, or still the confirm
     * dialog if nothing new was shown.
     */
    private Dialog export() {
        settings.findViewById(R.id.setting_export).performClick();
        TestSupport.latestDialog().findViewById(R.id.btn_sure_export).performClick();
        TestSupport.settle();
        return TestSupport.latestDialog();
    }

    /**
     * Clicks import and then search, and settles. The result is either the chooser, an
     * `AlertDialog` whose list holds the backups, or the dialog that reports no backups.
     */
    private Dialog searchBackups() {
        settings.findViewById(R.id.setting_import).performClick();
        TestSupport.latestDialog().findViewById(R.id.btn_sure_search).performClick();
        TestSupport.settle();
        return TestSupport.latestDialog();
    }

    /**
     * Keeps the adapter order, so a name's index here is the position that `performItemClick`
     * needs.
     */
    private static List<String> offered(Dialog chooser) {
        ListView list = ((AlertDialog) chooser).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /**
     * Ids are set to 0 because the ids the database assigns never match those read back from a
     * file line. The lines are then sorted so that only the set of entries is compared, not their
     * order. The entries passed in are changed in place.
     */
    private static String sorted(List<Password> entries) {
        List<String> lines = new ArrayList<>();
        for (Password entry : entries) {
            entry.setId(0);
            lines.add(entry.toJson());
        }
        lines.sort(null);
        return lines.toString();
    }

    @Test
    public void exportWritesEveryEntryAsAJsonLineAndNamesTheFile() throws Exception {
        // The arguments are group/title pairs, so two entries are stored: "Mail" in Default and
        // "Router" in Home.
        TestSupport.openMain(binder, "Default", "Mail", "Home", "Router");
        Dialog done = export();
        File folder = new File(settings.getExternalFilesDir(null), "My Password");
        File[] files = folder.listFiles();
        // One export makes exactly one file in the "My Password" folder under the app's external
        // files directory.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Password-.+\\.wp"));
        assertEquals(files[0].getName(), TestSupport.text(done.getWindow().getDecorView(), R.id.txt_file_name));
        // With no dark setting, the result dialog uses the light theme.
        assertTrue(isLight(done.getContext()));
        List<Password> written = new ArrayList<>();
        for (String line : Files.readAllLines(files[0].toPath())) {
            written.add(Password.fromJson(line));
        }
        // Each file line must parse on its own as one entry, and together the lines must match the
        // stored entries of all groups.
        assertEquals(sorted(TestSupport.storedEntries(binder, null)), sorted(written));
    }

    @Test
    public void exportThatCannotWriteItsFileShowsTheFailedToast() throws Exception {
        // A plain file named like the backup folder stops the folder from being used, so the first
        // export fails with the toast.
        assertTrue(new File(settings.getExternalFilesDir(null), "My Password").createNewFile());
        export();
        assertEquals(settings.getString(R.string.toast_export_failed), ShadowToast.getTextOfLatestToast());

        // A full disk: the next minute's backup names lead to /dev/full, which takes no byte.
        File folder = new File(settings.getExternalFilesDir(null), "My Password");
        // The folder is replaced by a real, empty directory, so the next failure comes only from
        // the write itself.
        assertTrue(folder.delete() && folder.mkdir());
        TestSupport.openMain(binder, "Default", "Mail");
        // Each name is formatted with the same pattern the export uses, for every second of the
        // coming minute. Whichever moment the export runs in, its name then already points at the
        // link.
        SimpleDateFormat format = new SimpleDateFormat(settings.getString(R.string.export_filename), Locale.getDefault());
        for (int second = 0; second < 60; second++) {
            String name = "Password-" + format.format(new Date(new Date().getTime() + second * 1000L)) + ".wp";
            Files.createSymbolicLink(new File(folder, name).toPath(), Paths.get("/dev/full"));
        }
        export();
        // The count covers both failures in this test, one toast each.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void importOffersTheBackupsAndSavesTheChosenFilesEntriesIntoTheirGroups() throws Exception {
        // Exports two entries first, then puts a one-line file directly in the external files
        // directory. That line has no id and sets the group "Fun".
        TestSupport.openMain(binder, "Default", "Mail", "Home", "Router");
        export();
        String exported = sorted(TestSupport.storedEntries(binder, null));
        try (FileWriter other = new FileWriter(new File(settings.getExternalFilesDir(null), "other.wp"))) {
            other.write("{\"createDate\":5,\"title\":\"Shop\",\"userName\":\"me\",\"password\":\"x\",\"note\":\"\",\"groupName\":\"Fun\"}\n");
        }

        Dialog chooser = searchBackups();
        List<String> names = offered(chooser);
        // The chooser lists two files: the export inside "My Password" and "other.wp" beside that
        // folder. So the search covers both places.
        assertEquals(2, names.size());
        assertTrue(names.contains("other.wp"));
        shadowOf(((AlertDialog) chooser).getListView()).performItemClick(names.indexOf("other.wp"));
        TestSupport.settle();
        Dialog result = TestSupport.latestDialog();
        // The success text is formatted with the number of entries read, 1 here, and the entry
        // lands in the group named by its line.
        assertEquals(settings.getString(R.string.import_file_successfully, 1), TestSupport.text(result.getWindow().getDecorView(), R.id.txt_file_result));
        assertEquals("Shop", TestSupport.storedEntries(binder, "Fun").get(0).getTitle());

        // Removing these three folders leaves no stored entries, so the second import alone must
        // rebuild the exported set.
        binder.deleteFolder("Default");
        binder.deleteFolder("Home");
        binder.deleteFolder("Fun");
        chooser = searchBackups();
        // With exactly two items, the export's index is 1 minus the index of "other.wp".
        shadowOf(((AlertDialog) chooser).getListView()).performItemClick(1 - names.indexOf("other.wp"));
        TestSupport.settle();
        assertEquals(exported, sorted(TestSupport.storedEntries(binder, null)));
    }

    @Test
    public void importWithoutBackupsOrWithBadLinesSaysSo() throws Exception {
        // With no backup file, the dialog shown has a close button but no failure text view.
        Dialog notFound = searchBackups();
        assertTrue(notFound.isShowing());
        assertTrue(notFound.findViewById(R.id.btn_close) != null && notFound.findViewById(R.id.txt_import_failed) == null);

        // "bad.wp" is the only backup, so it is item 0. Its one line is not an entry, so the
        // import fails and saves nothing.
        try (FileWriter bad = new FileWriter(new File(settings.getExternalFilesDir(null), "bad.wp"))) {
            bad.write("not an entry\n");
        }
        shadowOf(((AlertDialog) searchBackups()).getListView()).performItemClick(0);
        TestSupport.settle();
        Dialog failed = TestSupport.latestDialog();
        assertEquals(settings.getString(R.string.import_file_failed), TestSupport.text(failed.getWindow().getDecorView(), R.id.txt_import_failed));
        assertTrue(TestSupport.storedEntries(binder, null).isEmpty());
    }

    @Test
    public void darkThemeRestartsTheScreenAndTheOtherScreensFollow() {
        // Taken before the switch, so it can be compared with both the dark screen and the light
        // screen that comes back.
        int light = focusedColor(settings);
        ((CheckBox) settings.findViewById(R.id.setting_dark_theme)).setChecked(true);
        // Checking the box finishes the screen for a restart, and `follow` builds the activity it
        // started.
        assertTrue(settings.isFinishing());
        SettingActivity dark = TestSupport.follow(settings);
        assertTrue(((CheckBox) dark.findViewById(R.id.setting_dark_theme)).isChecked());
        assertFalse(focusedColor(dark) == light);
        // A newly built main screen shows the same focused color, so the theme is kept as a
        // setting, not only on this screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(focusedColor(dark), focusedColor(main));
        // Dialogs opened from the dark screen use the dark theme as well.
        dark.findViewById(R.id.setting_import).performClick();
        assertFalse(isLight(TestSupport.latestDialog().getContext()));

        ((CheckBox) dark.findViewById(R.id.setting_dark_theme)).setChecked(false);
        SettingActivity lightAgain = TestSupport.follow(dark);
        assertEquals(light, focusedColor(lightAgain));
    }

    @Test
    public void listEffectIsStoredAsItsIndexAndTakenByTheOpenList() {
        // Ten group/title pairs, all in Default, named "Entry 0" to "Entry 18". That is enough
        // rows for the list to lay out new items when it scrolls.
        String[] entries = new String[20];
        for (int i = 0; i < entries.length; i += 2) {
            entries[i] = "Default";
            entries[i + 1] = "Entry " + i;
        }
        MainActivity main = TestSupport.openMain(binder, entries);
        // Picking the second option stores its index as the string "1", not its label.
        settings.findViewById(R.id.setting_list_effect).performClick();
        shadowOf(((AlertDialog) TestSupport.latestDialog()).getListView()).performItemClick(1);
        assertEquals("1", settings.getSetting(SettingKey.JAZZY_EFFECT, null));

        ListView list = main.findViewById(R.id.main_list_view);
        // The main screen stays open across the change. Scrolling and laying out rows shows that
        // newly shown items pick up the new effect as an `AlphaAnimation`.
        list.setSelection(9);
        shadowOf(list).populateItems();
        assertTrue(list.getChildAt(list.getChildCount() - 1).getAnimation() instanceof AlphaAnimation);
    }
}
