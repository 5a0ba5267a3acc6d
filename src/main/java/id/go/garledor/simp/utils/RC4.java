package id.go.garledor.simp.utils;

public class RC4 {
    public static String Encrypt(String str_key, String message) {
        StringBuilder b = new StringBuilder();

        int i = 0, x = 0,y = 0, t = 0;
        int[] key = new int[256];

        for (i=0;i<256;++i) key[i] = i;

        for (int j=i=0;i<256;++i) {
            j = (j + key[i] + str_key.charAt(i % str_key.length())) % 256;
            SWAP(key, i, j);
        }

        y = x = 0;
        for (i=0;i<message.length(); ++i) {
            y = (y+1) % 256;
            x = (x + key[y])% 256;
            SWAP(key, y, x);
            t = (key[y] + key[x]) % 256;

            b.append((char)(message.charAt(i) ^ key[t]));
        }
        return b.toString();
    }

    public static String Decrypt(String str_key, String message) {
        return Encrypt(str_key, message);
    }

    private static void SWAP(int[] key, int i, int j) {
        int t = key[i];
        key[i] = key[j];
        key[j] = t;
    }
}
