package com.milera.walletspasswordfreeversion.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
    @Test
    public void decryptGivesTheTextBackUnderTheSamePasswordOnly() throws Exception {
        String cipher = AesUtil.encrypt("my bank PIN 4711", "[0,4,8]");
        assertEquals("my bank PIN 4711", AesUtil.decrypt(cipher, "[0,4,8]"));
        // The same key every call and every run: AES-128 under the first 16 bytes of SHA-256 of the password.
        assertEquals(cipher, AesUtil.encrypt("my bank PIN 4711", "[0,4,8]"));
        assertEquals("UpXdRqZabD1xjAteG0GHDrISApiE/ydWd3X8G9/uH2o=", cipher.trim());
        try {
            assertNotEquals("my bank PIN 4711", AesUtil.decrypt(cipher, "[0,4,7]"));
        } catch (GeneralSecurityException refused) {
            // a wrong key may also fail the padding check
        }
    }
}
