package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import model.password.PasswordGroup;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {
    @Test
    public void removeGroupOfAnUnknownNameRemovesNothing() {
        PasswordGroupAdapter adapter = new PasswordGroupAdapter(RuntimeEnvironment.getApplication());
        PasswordGroup group = new PasswordGroup();
        group.setGroupName("Work");
        adapter.setGroups(List.of(group));
        assertFalse(adapter.removeGroup("Home"));
        assertEquals(1, adapter.getCount());
    }
}
