/*
 * Checks the RC4 class against fixed known vectors and against the JDK's ARCFOUR cipher, and
 * checks that Decrypt undoes Encrypt. Strings carry one byte value per char, so the results are
 * compared as hex text.
 */
package id.go.garledor.simp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** J18: RC4.Encrypt and Decrypt give RC4's output. */
public class RC4Test {

    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        // Writes each char code as uppercase hex, two digits for codes up to 0xFF.
        for (char c : s.toCharArray()) b.append(String.format("%02X", (int) c));
        return b.toString();
    }

    @Test
    public void publishedVectors() {
        assertEquals("BBF316E8D940AF0AD3", hex(RC4.Encrypt("Key", "Plaintext")));
        assertEquals("1021BF0420", hex(RC4.Encrypt("Wiki", "pedia")));
        assertEquals("459448701A190F4FA514250A38D4", hex(RC4.Encrypt("Secret", "Attack at dawn")));
    }

    @Test
    public void matchesTheJdkCipherForRandomKeysAndRoundTrips() throws Exception {
        // The fixed seed makes the 50 cases the same on every run.
        Random random = new Random(42);
        for (int n = 0; n < 50; n++) {
            // Keys are 5 to 16 printable ASCII chars, codes 32 to 126. Messages are 300 chars with
            // codes 0 to 255.
            char[] key = new char[5 + random.nextInt(12)];
            for (int i = 0; i < key.length; i++) key[i] = (char) (32 + random.nextInt(95));
            char[] message = new char[300];
            for (int i = 0; i < message.length; i++) message[i] = (char) random.nextInt(256);

            Cipher rc4 = Cipher.getInstance("ARCFOUR");
            // ISO-8859-1 maps chars 0 to 255 to the same byte values, so the JDK cipher sees
            // exactly the chars RC4 works on, and its output converts back char for char.
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new String(key).getBytes(StandardCharsets.ISO_8859_1), "ARCFOUR"));
            String expected = new String(rc4.doFinal(new String(message).getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);

            String encrypted = RC4.Encrypt(new String(key), new String(message));
            assertEquals(hex(expected), hex(encrypted));
            // Decrypting the encrypted text with the same key must give the message back.
            assertEquals(new String(message), RC4.Decrypt(new String(key), encrypted));
        }
    }
}
