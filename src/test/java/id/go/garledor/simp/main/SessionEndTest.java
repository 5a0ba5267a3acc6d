/*
 * Checks that the server's session-ending replies log the user out on the device. After the server
 * is reset, the next fetches find the session unknown. A user id that no longer matches the stored
 * session makes the signed request fail, and a dialog first shows the server's message. Both cases
 * end with stored data cleared and the Login screen.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import apistub.ApiStandIn;
import id.go.garledor.simp.App;
import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;

import org.junit.Test;

/** J15: replies 1093 and 1091 end the session on the device. */
public class SessionEndTest extends AppDriver {

    @Test
    public void endedSessionClearsDataAndShowsLogin() throws Exception {
        login("demo", "demo123");
        ApiStandIn.start(); // the server forgets every session
        // Informasi and Pengaturan, made now, both fetch and both hear 1093
        tap(main.findViewById(R.id.tab_pengaturan));
        assertNull(App.storage.getCurrentUser());
        assertNull(App.storage.getData("dashboard"));
        assertNotNull(view(R.id.btnLogin));
    }

    @Test
    public void badSignatureShowsTheMessageThenLogin() throws Exception {
        login("demo", "demo123");
        ContentJson user = App.storage.getCurrentUser();
        // Only the stored user id changes, while the session stays, so the next signed request no
        // longer matches.
        App.storage.setCurrentUser(user.put("userid", "lain").toString());
        tap(view(R.id.imageMenu));
        assertNull(App.storage.getCurrentUser());
        assertNotNull(text("Tanda tangan permintaan tidak sah"));
        tap(text("OK"));
        // Login appears only after the message dialog is dismissed.
        assertNotNull(view(R.id.btnLogin));
    }
}
