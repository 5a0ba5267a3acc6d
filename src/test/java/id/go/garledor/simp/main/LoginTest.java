/*
 * Checks the Login screen. A good login stores the user with a session and shows the dashboard.
 * The button is enabled only while both fields hold non-blank text, and the eye button toggles the
 * password's input type. A refused login shows the server's message and leaves the form as it was.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import id.go.garledor.simp.App;
import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3: Login. */
public class LoginTest extends AppDriver {

    @Test
    public void loginStoresTheUserAndShowsTheDashboard() throws Exception {
        login("demo", "demo123");
        ContentJson user = App.storage.getCurrentUser();
        assertEquals("demo", user.getString("userid"));
        // Only the session's length is checked, not its value.
        assertTrue(user.getString("session").length() >= 32);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fg_parent_dashboard"));
        assertNotNull(view(R.id.tab_dashboard));
    }

    @Test
    public void buttonNeedsTextInBothFieldsAndEyeTogglesPassword() throws Exception {
        launch();
        assertFalse(view(R.id.btnLogin).isEnabled());
        type(R.id.inputUsername, "demo");
        // Spaces alone count as empty, so the password field needs a non-blank character.
        type(R.id.inputPassword, "   ");
        assertFalse(view(R.id.btnLogin).isEnabled());
        type(R.id.inputPassword, "x");
        assertTrue(view(R.id.btnLogin).isEnabled());
        // Clearing the username disables the button again, so both fields are checked on every
        // change.
        type(R.id.inputUsername, "");
        assertFalse(view(R.id.btnLogin).isEnabled());

        EditText password = view(R.id.inputPassword);
        tap(view(R.id.btnShowPassword));
        // When shown, the password is plain text; when hidden, it is text with the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        tap(view(R.id.btnShowPassword));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("demo", "salah");
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        // After a refused login no user is stored, the button is usable again and the typed
        // username is kept.
        assertNull(App.storage.getCurrentUser());
        assertTrue(view(R.id.btnLogin).isEnabled());
        assertEquals("demo", ((EditText) view(R.id.inputUsername)).getText().toString());
    }
}
