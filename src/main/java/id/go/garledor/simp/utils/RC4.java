/*
 * Runs the RC4 stream cipher over a string: the key's characters shuffle a 256-entry state, and
 * then each message character is XORed with the next keystream byte. XOR undoes itself, so Decrypt
 * only calls Encrypt with the same key.
 */
package id.go.garledor.simp.utils;

public class RC4 {
    public static String Encrypt(String str_key, String message) {
        StringBuilder b = new StringBuilder();

        int i = 0, x = 0,y = 0, t = 0;
        int[] state = new int[256];

        for (i=0;i<256;++i) state[i] = i;

        for (int j=i=0;i<256;++i) {
            j = (j + state[i] + str_key.charAt(i % str_key.length())) % 256;
            SWAP(state, i, j);
        }

        y = x = 0;
        for (i=0;i<message.length(); ++i) {
            y = (y+1) % 256;
            x = (x + state[y])% 256;
            SWAP(state, y, x);
            t = (state[y] + state[x]) % 256;

            // The keystream value is 0..255, so only the low eight bits of each character change.
            b.append((char)(message.charAt(i) ^ state[t]));
        }
        return b.toString();
    }

    public static String Decrypt(String str_key, String message) {
        return Encrypt(str_key, message);
    }

    private static void SWAP(int[] state, int i, int j) {
        int t = state[i];
        state[i] = state[j];
        state[j] = t;
    }
}
