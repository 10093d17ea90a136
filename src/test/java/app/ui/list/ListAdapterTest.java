/*
 * Adapter tests that run on the application context, with no activity. They cover the group
 * adapter's removeGroup, the ordering and merging done by PasswordListAdapter, and the wording
 * DateLabel picks for ages up to a day and beyond. Entries come from entry, which fixes the group
 * to Work so that a change of group can be seen.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.milera.walletspasswordfreeversion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import model.password.Password;
import model.password.PasswordGroup;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {
    @Test
    public void removeGroupOfAnUnknownNameRemovesNothing() {
        PasswordGroupAdapter adapter = new PasswordGroupAdapter(RuntimeEnvironment.getApplication());
        PasswordGroup group = new PasswordGroup();
        group.setGroupName("Work");
        adapter.setGroups(List.of(group));
        // An unknown name returns false and leaves the list as it was.
        assertFalse(adapter.removeGroup("Home"));
        assertEquals(1, adapter.getCount());
    }

    /**
     * The title and password derive from the id, so a merge that keeps an old field shows up in
     * the output.
     */
    private static Password entry(int id, long createDate, boolean top) {
        Password entry = new Password();
        entry.setId(id);
        entry.setTitle("entry " + id);
        entry.setPassword("pw " + id);
        entry.setGroupName("Work");
        entry.setCreateDate(createDate);
        entry.setTop(top);
        return entry;
    }

    /**
     * Ids are joined in display order, so "4231" means entry 4 is shown first.
     */
    private static String ids(PasswordListAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(adapter.getItem(i).entry.getId());
        }
        return ids.toString();
    }

    @Test
    public void listPutsPinnedEntriesFirstThenTheNewest() {
        PasswordListAdapter adapter = new PasswordListAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(List.of(entry(1, 100, false), entry(2, 100, true), entry(3, 300, false), entry(4, 300, true)), null);
        // Pinned 4 (created 300) comes before pinned 2 (100), then unpinned 3 (300) before
        // unpinned 1 (100).
        assertEquals("4231", ids(adapter));
    }

    @Test
    public void updateItemMergesTheGivenFieldsAndDropsAnEntryMovedAway() {
        PasswordListAdapter adapter = new PasswordListAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(List.of(entry(1, 100, false), entry(2, 200, false)), null);
        // The null title and the zero create date are not applied, while the new password is,
        // giving "entry 1", "new" and 100.
        Password change = entry(1, 0, true);
        change.setTitle(null);
        change.setPassword("new");
        adapter.updateItem(change);
        Password merged = adapter.getItem(0).entry;
        assertEquals("1 entry 1 new 100", merged.getId() + " " + merged.getTitle() + " " + merged.getPassword() + " " + merged.getCreateDate());

        // An id not yet listed is added. Entry 5 (created 50) is older than 2 (200), so it sorts
        // last, behind pinned 1.
        adapter.updateItem(entry(5, 50, false));
        assertEquals("125", ids(adapter));
        Password moved = entry(2, 0, false);
        moved.setGroupName("Home");
        // Changing the group from Work to Home takes entry 2 out of the list.
        adapter.updateItem(moved);
        assertEquals("15", ids(adapter));
    }

    @Test
    public void dateLabelSaysJustNowMinutesHoursThenTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Each age sits a second away from its boundary: 59 s is below a minute and the others are
        // a second past. The time that passes before DateLabel reads the clock therefore cannot
        // change the label.
        Password entry = entry(1, now - 59_000, false);
        assertEquals(context.getString(R.string.just_now), new DateLabel(entry, context).text);
        entry.setCreateDate(now - 5 * 60_000 - 1000);
        assertEquals(context.getString(R.string.minute_ago, 5), new DateLabel(entry, context).text);
        entry.setCreateDate(now - 3 * 3_600_000 - 1000);
        assertEquals(context.getString(R.string.hour_ago, 3), new DateLabel(entry, context).text);
        // From a day on, the label becomes the plain date, and a date in the future also gets the
        // plain date.
        entry.setCreateDate(now - 86_400_000 - 1000);
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        assertEquals(date.format(entry.getCreateDate()), new DateLabel(entry, context).text);
        entry.setCreateDate(now + 3_600_000);
        assertEquals(date.format(entry.getCreateDate()), new DateLabel(entry, context).text);
    }
}
