/*
 * Robolectric tests of the password entries in MainActivity and EditAccountActivity, run against
 * the real service. Before each test a pattern is saved and three entries are stored: VPN (created
 * 1000) and Mail (1004) in Default, and Router (1002) in Home, so the Default list opens as Mail
 * then VPN. The editor is reached by clicking a button and then starting the activity MainActivity
 * asked for. After each save or delete, TestSupport.settle lets the background work and its
 * results finish before the list or the store is checked.
 */
package com.milera.walletspasswordfreeversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.TestSupport;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import model.password.Password;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private WalletBinder binder;
    private MainActivity main;

    @Before
    public void open() {
        TestSupport.savePattern();
        binder = TestSupport.startService();
        // Pairs are group then title, and the dates 1000, 1002 and 1004 follow the pair index.
        main = TestSupport.openMain(binder, "Default", "VPN", "Home", "Router", "Default", "Mail");
    }

    /**
     * Builds the list rows first so getChildAt finds them; position 0 is the newest shown entry.
     */
    private View row(int position) {
        ListView list = main.findViewById(R.id.main_list_view);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Settle lets the editor finish loading the groups and the entry it edits.
     */
    private EditAccountActivity openEditor(View button) {
        button.performClick();
        EditAccountActivity editor = TestSupport.follow(main);
        TestSupport.settle();
        return editor;
    }

    private static void type(EditAccountActivity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private static String field(EditAccountActivity editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void addSavesEveryFieldIntoTheCurrentGroupAndRefusesEmptyFields() {
        EditAccountActivity editor = openEditor(main.findViewById(R.id.floating_add_new));
        // Empty fields are refused one at a time, in the order title, account, password, with a
        // shake animation on the first empty one.
        editor.findViewById(R.id.btn_save).performClick();
        assertNotNull(editor.findViewById(R.id.editText_title).getAnimation());
        type(editor, R.id.editText_title, "Bank");
        editor.findViewById(R.id.btn_save).performClick();
        assertNotNull(editor.findViewById(R.id.editText_account).getAnimation());
        type(editor, R.id.editText_account, "me");
        editor.findViewById(R.id.btn_save).performClick();
        assertNotNull(editor.findViewById(R.id.editText_password).getAnimation());
        TestSupport.settle();
        // The refused saves stored nothing, so only the three seeded entries remain.
        assertEquals(3, TestSupport.storedEntries(binder, null).size());

        type(editor, R.id.editText_password, "pa55word");
        type(editor, R.id.editText_note, "card 2");
        ((CheckBox) editor.findViewById(R.id.is_top)).setChecked(true);
        editor.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();
        assertTrue(editor.isFinishing());

        // The new entry goes into the group being shown, Default, and is the third of that group's
        // entries in the store.
        Password saved = TestSupport.storedEntries(binder, "Default").get(2);
        assertEquals("Bank me pa55word card 2 true Default", saved.getTitle() + " " + saved.getUserName() + " "
                + saved.getPassword() + " " + saved.getNote() + " " + saved.isTop() + " " + saved.getGroupName());
        // Bank lists first, ahead of Mail and VPN.
        assertEquals(List.of("Bank", "Mail", "VPN"), TestSupport.shownTitles(main));
    }

    @Test
    public void generatorsFillThePasswordFieldOnDoneOnly() {
        EditAccountActivity editor = openEditor(main.findViewById(R.id.floating_add_new));
        type(editor, R.id.editText_password, "old");
        editor.findViewById(R.id.show_pass_generator).performClick();
        // Item 0 of the chooser opens the password generator.
        shadowOf(((AlertDialog) TestSupport.latestDialog()).getListView()).performItemClick(0);
        Dialog dialog = TestSupport.latestDialog();
        dialog.findViewById(R.id.btn_generate).performClick();
        String generated = TestSupport.text(dialog.getWindow().getDecorView(), R.id.pw_generated);
        // A generated password is two letters from the listed pairs, a symbol, a two-digit number
        // without a leading zero, four letters alternating upper and lower case, and another such
        // number.
        assertTrue(generated, generated.matches("(my|pw|mp|wp|mr|wr|dn|ag|ad|ss|sn)[@&?#!$%*][1-9]\\d[A-Z][a-z][A-Z][a-z][1-9]\\d"));
        // Cancel leaves the typed password alone; only Done copies the generated one into the
        // field.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("old", field(editor, R.id.editText_password));

        editor.findViewById(R.id.show_pass_generator).performClick();
        shadowOf(((AlertDialog) TestSupport.latestDialog()).getListView()).performItemClick(0);
        dialog = TestSupport.latestDialog();
        dialog.findViewById(R.id.btn_generate).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(TestSupport.text(dialog.getWindow().getDecorView(), R.id.pw_generated), field(editor, R.id.editText_password));

        editor.findViewById(R.id.show_pass_generator).performClick();
        // Item 1 opens the PIN generator, whose six digits make the editor label the field as a
        // PIN.
        shadowOf(((AlertDialog) TestSupport.latestDialog()).getListView()).performItemClick(1);
        dialog = TestSupport.latestDialog();
        dialog.findViewById(R.id.btn_pin_generate).performClick();
        dialog.findViewById(R.id.btn_pin_done).performClick();
        assertTrue(field(editor, R.id.editText_password).matches("\\d{6}"));
        assertEquals(editor.getString(R.string.pin), TestSupport.text(editor.getWindow().getDecorView(), R.id.txt_password_or_pin));
    }

    @Test
    public void editFillsTheFieldsSavesTheChangeAndKeepsTheCreationDate() {
        // Row 0 is Mail, the newest entry in Default.
        EditAccountActivity editor = openEditor(row(0).findViewById(R.id.btn_edit));
        assertEquals("Mail", field(editor, R.id.editText_title));
        assertEquals("user", field(editor, R.id.editText_account));
        type(editor, R.id.editText_title, "Mail box");
        editor.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();

        assertEquals(List.of("Mail box", "VPN"), TestSupport.shownTitles(main));
        Password stored = TestSupport.storedEntries(binder, "Default").get(1);
        assertEquals("Mail box", stored.getTitle());
        // 1004 is Mail's original date, so an edit keeps the creation date.
        assertEquals(1004L, stored.getCreateDate());

        // Row 1 is VPN. Position 1 of the group spinner set below is Home here: after saving, VPN
        // leaves the Default list and Home holds two entries.
        editor = openEditor(row(1).findViewById(R.id.btn_edit));
        ((Spinner) editor.findViewById(R.id.group_spinner)).setSelection(1);
        editor.findViewById(R.id.btn_save).performClick();
        TestSupport.settle();
        assertEquals(List.of("Mail box"), TestSupport.shownTitles(main));
        assertEquals(2, TestSupport.storedEntries(binder, "Home").size());
    }

    @Test
    public void deleteFromTheEditorMenuAndFromARowThenTheEmptyListOffersAdd() {
        EditAccountActivity editor = openEditor(row(0).findViewById(R.id.btn_edit));
        // The delete menu item asks for confirmation first, and the editor finishes once it is
        // confirmed.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        TestSupport.latestDialog().findViewById(R.id.btn_delete).performClick();
        TestSupport.settle();
        assertTrue(editor.isFinishing());
        assertEquals(List.of("VPN"), TestSupport.shownTitles(main));

        row(0).findViewById(R.id.btn_delete).performClick();
        TestSupport.latestDialog().findViewById(R.id.btn_delete).performClick();
        TestSupport.settle();
        assertEquals(List.of(), TestSupport.shownTitles(main));
        // Only Router, in Home, is left in the store.
        assertEquals(1, TestSupport.storedEntries(binder, null).size());
        // The empty list offers its own add button, for the same group.
        main.findViewById(R.id.btn_add_new).performClick();
        // The extra names the group the new entry will go into.
        assertEquals("Default", shadowOf(main).getNextStartedActivity().getStringExtra("password_group"));
    }

    @Test
    public void listTakesChangesAndLoadsMadeWhileItsViewIsDestroyed() {
        // Detaching destroys the list fragment's view while the entry change, the deletion and the
        // reload of Default are made.
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.list_container);
        main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        Password mail = TestSupport.storedEntries(binder, "Default").get(1);
        mail.setTitle("Mail box");
        binder.updateEntry(mail);
        // Index 0 of the stored Default entries is VPN here, since index 1 is Mail.
        binder.deleteEntry(TestSupport.storedEntries(binder, "Default").get(0).getId());
        main.onGroupSelected("Default");
        TestSupport.settle();
        // On attach, the new view must show the latest state: the renamed Mail and no VPN, with
        // the list visible rather than the empty view.
        main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        assertEquals(List.of("Mail box"), TestSupport.shownTitles(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_list_view).getVisibility());
    }

    @Test
    public void rowsMaskThePasswordLabelPinAndCopyToTheClipboard() {
        Password pin = new Password();
        pin.setTitle("Card");
        pin.setUserName("4000 1234");
        pin.setPassword("0815");
        pin.setNote("back side");
        pin.setGroupName("Default");
        pin.setCreateDate(System.currentTimeMillis());
        // Created now, this entry is newer than the seeded ones and becomes row 0.
        binder.saveEntry(pin);
        TestSupport.settle();
        View card = row(0);
        assertEquals(main.getString(R.string.just_now), TestSupport.text(card, R.id.txt_date));
        // The digits-only password 0815 gets the PIN label, while Mail's "pw" gets the password
        // label.
        assertEquals(main.getString(R.string.pin), TestSupport.text(card, R.id.txt_password_or_pin));
        assertEquals(main.getString(R.string.password), TestSupport.text(row(1), R.id.txt_password_or_pin));
        TextView secret = card.findViewById(R.id.edt_text_password);
        // The password starts masked, and the eye button shows it as plain text.
        assertTrue(secret.getTransformationMethod() instanceof PasswordTransformationMethod);
        card.findViewById(R.id.show_pass_btn).performClick();
        assertFalse(secret.getTransformationMethod() instanceof PasswordTransformationMethod);

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] rows = {R.id.lyt_copy_account, R.id.lyt_copy_password_pin, R.id.lyt_copy_note};
        String[] copied = {"4000 1234", "0815", "back side"};
        // Each round reopens the copy dialog and picks one row, and that row's field must land on
        // the clipboard.
        for (int i = 0; i < rows.length; i++) {
            card.findViewById(R.id.btn_copy).performClick();
            TestSupport.latestDialog().findViewById(rows[i]).performClick();
            assertEquals(copied[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
        // Mail's note is the empty string, so its copy dialog hides the note row.
        row(1).findViewById(R.id.btn_copy).performClick();
        assertEquals(View.GONE, TestSupport.latestDialog().findViewById(R.id.lyt_copy_note).getVisibility());
        Password noNote = new Password();
        noNote.setTitle("Bare");
        noNote.setGroupName("Default");
        // This entry is one second newer, so Bare becomes row 0; its note was never set, and the
        // note row is hidden too.
        noNote.setCreateDate(System.currentTimeMillis() + 1000);
        binder.saveEntry(noNote);
        TestSupport.settle();
        row(0).findViewById(R.id.btn_copy).performClick();
        assertEquals(View.GONE, TestSupport.latestDialog().findViewById(R.id.lyt_copy_note).getVisibility());

        FrameLayout banner = main.findViewById(R.id.ad_view_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The banner holds an ad view, and the list stays taller than the banner.
        assertTrue(main.findViewById(R.id.main_list_view).getHeight() > banner.getHeight());
    }

    @Test
    public void passwordFieldTakesSixDigitsAsAPinAndAHundredCharactersAsAPassword() {
        EditAccountActivity editor = openEditor(main.findViewById(R.id.floating_add_new));
        EditText password = editor.findViewById(R.id.editText_password);
        password.setText("1234");
        // A digits-only text is cut to six characters, 12345678 to 123456, and labelled as a PIN.
        password.append("5678");
        assertEquals("123456", password.getText().toString());
        assertEquals(editor.getString(R.string.pin), TestSupport.text(editor.getWindow().getDecorView(), R.id.txt_password_or_pin));

        password.setText("x");
        // Once a letter is present the limit is a hundred characters, and the label is password.
        password.append("y".repeat(150));
        assertEquals(100, password.length());
        assertEquals(editor.getString(R.string.password), TestSupport.text(editor.getWindow().getDecorView(), R.id.txt_password_or_pin));
    }
}
