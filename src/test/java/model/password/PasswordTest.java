/*
 * Checks that an entry's JSON line parses and serializes back to an equal entry. A missing id
 * reads as 0, a missing group as "Default" and a missing top flag as false, while a missing note
 * makes parsing throw `JSONException`.
 */
package model.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Test
    public void jsonLineReadsBackAndOptionalKeysTakeTheirDefaults() throws Exception {
        Password entry = Password.fromJson("{\"createDate\":7,\"title\":\"t\",\"userName\":\"u\",\"password\":\"p\",\"note\":\"n\"}");
        assertEquals("0 Default", entry.getId() + " " + entry.getGroupName());
        assertFalse(entry.isTop());
        entry.setTop(true);
        assertEquals(entry.toString(), Password.fromJson(entry.toJson()).toString());
    }

    @Test(expected = JSONException.class)
    public void jsonLineWithoutARequiredKeyIsRefused() throws Exception {
        Password.fromJson("{\"createDate\":7,\"title\":\"t\",\"userName\":\"u\",\"password\":\"p\"}");
    }
}
