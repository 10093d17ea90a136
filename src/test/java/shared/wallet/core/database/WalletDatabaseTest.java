/*
 * Opens the database with the key "[0,4]" before each test and adds the groups Default, Work and
 * Home, each with one entry. The tests then rename and delete groups and read back group names in
 * the order the database returns them, and the database is closed after each test.
 */
package shared.wallet.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import model.password.Password;
import model.password.PasswordGroup;

@RunWith(RobolectricTestRunner.class)
public class WalletDatabaseTest {
    private WalletDatabase database;

    @Before
    public void open() {
        database = new WalletDatabase(RuntimeEnvironment.getApplication());
        database.setPassword("[0,4]");
        for (String name : new String[]{"Default", "Work", "Home"}) {
            PasswordGroup group = new PasswordGroup();
            group.setGroupName(name);
            database.insertGroup(group);
            Password entry = new Password();
            entry.setTitle(name + " entry");
            entry.setGroupName(name);
            database.insertPassword(entry);
        }
    }

    @After
    public void close() {
        database.close();
    }

    private List<String> groups() {
        List<String> names = new ArrayList<>();
        for (PasswordGroup group : database.getGroups()) {
            names.add(group.getGroupName());
        }
        return names;
    }

    @Test
    public void renameMovesTheEntriesAndMergesIntoAnExistingName() {
        // Renaming keeps the group's place in the list and moves its entry to the new name.
        database.renameGroup("Work", "Office");
        assertEquals(List.of("Default", "Office", "Home"), groups());
        assertEquals("Work entry", database.getPasswords("Office").get(0).getTitle());

        // Renaming to a name that already exists merges the two: Office disappears, and Home holds
        // both entries.
        database.renameGroup("Office", "Home");
        assertEquals(List.of("Default", "Home"), groups());
        assertEquals(2, database.getPasswords("Home").size());
    }

    @Test
    public void deleteRemovesTheGroupWithItsEntriesAndCountsTheRows() {
        int id = database.getPasswords("Work").get(0).getId();
        // The count is 2: the group row plus its one entry row. The entry is gone by id too, and
        // the other two entries remain.
        assertEquals(2, database.deleteGroup("Work"));
        assertEquals(List.of("Default", "Home"), groups());
        assertNull(database.getPassword(id));
        assertEquals(2, database.getPasswords(null).size());
        // An unknown group deletes nothing and returns 0.
        assertEquals(0, database.deleteGroup("Nowhere"));
    }
}
