/*
 * Checks AesEncryptor over AES-CBC with a fresh 256-bit key per test. The same text encrypted
 * twice gives two different strings that both decrypt back. A value with no colon or with two
 * colons is rejected with IllegalArgumentException.
 */
package com.pritelor.core.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encrypted preferences keep their values as "IV:data" written by AesEncryptor. */
@RunWith(RobolectricTestRunner.class)
public class AesEncryptorTest {

    /**
     * Wraps cipher creation so the checked lookup exceptions become unchecked, which the supplier
     * lambda needs.
     */
    private final AesEncryptor encryptor = new AesEncryptor(() -> {
        try {
            return Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    });

    private static SecretKey newKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return generator.generateKey();
    }

    @Test
    public void encryptedValueReadsBackWithItsOwnIv() throws Exception {
        SecretKey key = newKey();
        String first = encryptor.encrypt("secret token", key);
        String second = encryptor.encrypt("secret token", key);

        // Different outputs for equal input show that each encryption takes its own IV; both
        // decrypting then shows the IV kept inside each value is the one used.
        assertNotEquals(first, second);
        assertEquals("secret token", encryptor.decrypt(first, key));
        assertEquals("secret token", encryptor.decrypt(second, key));
    }

    @Test
    public void valueWithoutIvIsRefused() throws Exception {
        SecretKey key = newKey();
        assertThrows(IllegalArgumentException.class, () -> encryptor.decrypt("no-separator", key));
        assertThrows(IllegalArgumentException.class, () -> encryptor.decrypt("a:b:c", key));
    }
}
