/*
 * Checks PasswordHashUtil's short legacy XOR verifier against a reference computation, and its
 * iterated-digest hash against a MessageDigest loop built in the test.
 */
package io.obrifen.model.impl.sys;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class PasswordHashUtilTest {

    /** The legacy hash as usually specified: char i (1-based) rotated left i bits in 15 bits, all XORed. */
    private static int legacy(String p) {
        int h = 0;
        for (int i = 0; i < p.length(); i++) {
            // Shifting by i+1 and folding the bits above bit 14 back into the low end keeps each
            // term within 15 bits.
            int v = p.charAt(i) << (i + 1);
            h ^= (v & 0x7FFF) | (v >> 15);
        }
        return h ^ p.length() ^ 0xCE4B;
    }

    @Test
    void legacyVerifier() {
        assertEquals(0x83AF, PasswordHashUtil.createXorVerifier1("password"));
        // Sixteen characters shift as far as 16 places, so the folding is exercised.
        assertEquals(legacy("abcdefghijklmnop"), PasswordHashUtil.createXorVerifier1("abcdefghijklmnop"));
        // An empty password gives 0, not the fixed constant alone that legacy would return.
        assertEquals(0, PasswordHashUtil.createXorVerifier1(""));
        assertThrows(IllegalArgumentException.class, () -> PasswordHashUtil.createXorVerifier1(null));
    }

    @Test
    void spinCountHash() throws Exception {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        int spins = 300; // past 255, so the iterator's second byte counts
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(salt);
        // The initial hash covers the salt, then the password's UTF-16LE bytes.
        byte[] first = md.digest("pw\u00e9".getBytes(StandardCharsets.UTF_16LE));
        byte[] itFirst = first, itLast = first;
        // Each round hashes with a 4-byte little-endian counter: itFirst puts the counter before
        // the previous hash, itLast after it.
        for (int i = 0; i < spins; i++) {
            byte[] it = {(byte) i, (byte) (i >>> 8), 0, 0};
            md.update(it);
            itFirst = md.digest(itFirst);
            md.update(itLast);
            itLast = md.digest(it);
        }
        // sha512, null and SHA-512 all select the same digest, and the counter goes first unless
        // false is passed as the extra argument.
        assertArrayEquals(itFirst, PasswordHashUtil.hashPassword("pw\u00e9", "sha512", salt, spins));
        assertArrayEquals(itFirst, PasswordHashUtil.hashPassword("pw\u00e9", null, salt, spins));
        assertArrayEquals(itLast, PasswordHashUtil.hashPassword("pw\u00e9", "SHA-512", salt, spins, false));
        // sha256 gives a 32-byte digest.
        assertEquals(32, PasswordHashUtil.hashPassword("pw", "sha256", salt, 1).length);
    }
}
