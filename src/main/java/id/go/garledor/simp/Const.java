/*
 * Shared constants: the API base URL, which the simp.host system property can override, and a log
 * tag.
 */
package id.go.garledor.simp;

public class Const {
    public static final String HOST = System.getProperty("simp.host", "http://203.0.113.12/simp/api/");

    public static final String TAG = "SIMPKPPU";

}
