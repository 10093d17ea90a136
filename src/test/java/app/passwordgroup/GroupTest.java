/*
 * Robolectric tests that drive the password group list in MainActivity against the real service.
 * Each test saves an unlock pattern, stores entries as group and title pairs, then taps,
 * long-presses and fills in the group dialogs. Results are checked twice: once through what the
 * group list adapter shows and once through what the service reports from loadFolders, so a change
 * that updates only the screen or only the store fails. Dialog actions finish on a background
 * thread, so TestSupport.settle runs after each action before anything is read.
 */
package app.passwordgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.TestSupport;
import com.milera.walletspasswordfreeversion.activity.MainActivity;
import com.milera.walletspasswordfreeversion.service.FolderCallback;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.list.PasswordGroupAdapter;
import model.password.PasswordGroup;
import model.password.SettingKey;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * Set by open and used by the helpers that query the store.
     */
    private WalletBinder binder;
    private MainActivity main;

    /**
     * Arguments alternate group then title. open("Default", "Mail", "Work", "VPN") gives two
     * groups with one entry each, and later pairs are stored slightly newer.
     */
    private void open(String... groupsAndTitles) {
        binder = TestSupport.startService();
        main = TestSupport.openMain(binder, groupsAndTitles);
    }

    private ListView groupList() {
        return main.findViewById(R.id.fragment_password_group_listView);
    }

    @Test
    public void listShowsGroupsHighlightsTheDefaultAndSelectsATappedGroup() {
        TestSupport.savePattern();
        // This gives three groups, Default, Work and Home, each holding one entry; Default is
        // selected at the start and shows only Mail.
        open("Default", "Mail", "Work", "VPN", "Home", "Router");
        PasswordGroupAdapter groups = (PasswordGroupAdapter) groupList().getAdapter();
        assertEquals(3, groups.getCount());
        assertEquals("Default", groups.getSelectedGroup());
        assertEquals(List.of("Mail"), TestSupport.shownTitles(main));

        // Position 2 is Home. The choice is also stored as a setting, and the entry list switches
        // to Router.
        shadowOf(groupList()).performItemClick(2);
        TestSupport.settle();
        assertEquals("Home", groups.getSelectedGroup());
        assertEquals("Home", main.getSetting(SettingKey.LAST_SHOW_PASSWORDGROUP_NAME, null));
        assertEquals(List.of("Router"), TestSupport.shownTitles(main));
    }

    private Dialog longPress(int position) {
        ListView list = groupList();
        // Builds the rows so getChildAt returns a real view; otherwise the listener would get
        // null.
        shadowOf(list).populateItems();
        // Calls the long-click listener directly, with the position doubling as the row id, and
        // returns the options dialog it shows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        return TestSupport.latestDialog();
    }

    private Dialog chooseOption(int position, int option) {
        // Clicks one option of the options dialog and returns the dialog that option opens.
        longPress(position).findViewById(option).performClick();
        return TestSupport.latestDialog();
    }

    private List<String> groupNames() {
        List<String> names = new ArrayList<>();
        for (PasswordGroup group : binderGroups()) {
            names.add(group.getGroupName());
        }
        return names;
    }

    /**
     * Collects the groups delivered to the callback. Settle must run before returning, because the
     * callback only arrives after the background load and its main looper message.
     */
    private List<PasswordGroup> binderGroups() {
        final List<PasswordGroup> loaded = new ArrayList<>();
        binder.loadFolders(new FolderCallback() {
            @Override
            public void onFoldersLoaded(List<PasswordGroup> groups) {
                loaded.addAll(groups);
            }
        });
        TestSupport.settle();
        return loaded;
    }

    /**
     * Names in the order the group list shows them, for comparison with what the service stores.
     */
    private List<String> adapterNames() {
        PasswordGroupAdapter adapter = (PasswordGroupAdapter) groupList().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getGroupName());
        }
        return names;
    }

    @Test
    public void addGroupThroughItsDialogRefusingABlankName() {
        TestSupport.savePattern();
        open();
        // With no entries the empty view is shown, and its button opens the same add dialog as the
        // list's own add button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list_view).getVisibility());
        main.findViewById(R.id.empty).performClick();
        Dialog dialog = TestSupport.latestDialog();
        EditText name = dialog.findViewById(R.id.add_newGroup_editView);
        // A whitespace-only name counts as blank: the field gets a shake animation, a toast
        // appears, the dialog stays open and nothing is stored.
        name.setText("   ");
        dialog.findViewById(R.id.btn_sure_add_group).performClick();
        assertNotNull(name.getAnimation());
        assertEquals(main.getString(R.string.group_name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        TestSupport.settle();
        assertEquals(List.of(), groupNames());

        name.setText("Bank");
        dialog.findViewById(R.id.btn_sure_add_group).performClick();
        TestSupport.settle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Bank"), adapterNames());
        assertEquals(List.of("Bank"), groupNames());

        // A second group added from the list's own add button goes after the first.
        main.findViewById(R.id.fragment_password_group_add).performClick();
        dialog = TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.add_newGroup_editView)).setText("Shop");
        dialog.findViewById(R.id.btn_sure_add_group).performClick();
        TestSupport.settle();
        assertEquals(List.of("Bank", "Shop"), adapterNames());
    }

    @Test
    public void renameThroughTheOptionsFollowedByEntriesAndSelection() {
        TestSupport.savePattern();
        open("Default", "Mail", "Work", "VPN");
        // The rename field starts with the current name, and confirming it unchanged only shows a
        // toast.
        Dialog dialog = chooseOption(0, R.id.lyt_change_group_name);
        EditText name = dialog.findViewById(R.id.change_group_name_editView);
        assertEquals("Default", name.getText().toString());
        dialog.findViewById(R.id.btn_sure_change_group).performClick();
        assertEquals(main.getString(R.string.group_name_not_change), ShadowToast.getTextOfLatestToast());

        dialog = chooseOption(0, R.id.lyt_change_group_name);
        name = dialog.findViewById(R.id.change_group_name_editView);
        name.setText("");
        dialog.findViewById(R.id.btn_sure_change_group).performClick();
        assertEquals(main.getString(R.string.group_name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // After the rename, the entry Mail and the selection both follow the group to its new
        // name.
        name.setText("Private");
        dialog.findViewById(R.id.btn_sure_change_group).performClick();
        TestSupport.settle();
        assertEquals(List.of("Private", "Work"), adapterNames());
        assertEquals(List.of("Private", "Work"), groupNames());
        assertEquals("Private", ((PasswordGroupAdapter) groupList().getAdapter()).getSelectedGroup());
        assertEquals(List.of("Mail"), TestSupport.shownTitles(main));
    }

    @Test
    public void mergeMovesTheEntriesAndTheSelectionIntoTheChosenGroup() {
        TestSupport.savePattern();
        open("Default", "Mail", "Work", "VPN", "Home", "Router");
        // The long-press on Default offers merging. As the result shows, item 1 of the chooser is
        // Home, so Default is not among its items.
        chooseOption(0, R.id.lyt_merge_this_group);
        TestSupport.settle();
        AlertDialog choice = (AlertDialog) TestSupport.latestDialog();
        shadowOf(choice.getListView()).performItemClick(1);
        TestSupport.settle();

        assertEquals(List.of("Work", "Home"), adapterNames());
        assertEquals(List.of("Work", "Home"), groupNames());
        assertEquals("Home", ((PasswordGroupAdapter) groupList().getAdapter()).getSelectedGroup());
        // Router (created 1004) lists before Mail (created 1000) because the newer entry comes
        // first. Default is gone and Home stays selected.
        assertEquals(List.of("Router", "Mail"), TestSupport.shownTitles(main));
    }

    @Test
    public void mergeWithOneGroupOnlyShowsTheError() {
        TestSupport.savePattern();
        open("Default", "Mail");
        // With only Default there is nothing to merge into, so only an error toast appears and the
        // group stays.
        chooseOption(0, R.id.lyt_merge_this_group);
        TestSupport.settle();
        assertEquals(main.getString(R.string.password_group_merge_error), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Default"), groupNames());
    }

    @Test
    public void deleteRemovesTheGroupWithItsEntriesAndMovesTheSelection() {
        TestSupport.savePattern();
        open("Default", "Mail", "Work", "VPN");
        Dialog dialog = chooseOption(0, R.id.lyt_delete_group);
        dialog.findViewById(R.id.btn_sure_delete_group).performClick();
        TestSupport.settle();

        assertEquals(List.of("Work"), adapterNames());
        assertEquals(List.of("Work"), groupNames());
        assertEquals("Work", ((PasswordGroupAdapter) groupList().getAdapter()).getSelectedGroup());
        assertEquals(List.of("VPN"), TestSupport.shownTitles(main));
        // Mail was deleted together with Default, leaving VPN as the only stored entry.
        assertEquals(1, TestSupport.storedEntries(binder, null).size());
    }
}
