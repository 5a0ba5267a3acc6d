/*
 * Covers the Pengaturan tab: the profile fields and initials, the highlighted permission list and
 * the avatar colour. It also covers the year dialog that reloads the dashboard, the
 * change-password form and logout. Two users are used: demo, with full data, and tamu, with empty
 * fields and no permissions. Profile replies are stored under "profile". The initials test
 * replaces that entry while offline, so the page gets a name with extra spaces.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import id.go.garledor.simp.App;
import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J11 to J14: the profile, the year, the password and logout. */
public class PengaturanTest extends AppDriver {

    private void openPengaturan(String user, String password) throws Exception {
        login(user, password);
        tap(main.findViewById(R.id.tab_pengaturan));
    }

    private String label(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void profileShowsFieldsPermissionsInitialsAndAvatar() throws Exception {
        openPengaturan("demo", "demo123");
        assertEquals("Dewi Lestari", label(R.id.lbFullname));
        assertEquals("demo", label(R.id.lbUsername));
        assertEquals("dewi.lestari@example.org", label(R.id.lbEmail));
        assertEquals("2024", label(R.id.lbTahunKegiatan));
        assertEquals("15 Maret 2021", label(R.id.lbTanggalTerdaftar));
        // Initials are the first letters of the name's words: "Dewi Lestari" gives DL and "Budi"
        // gives B.
        assertEquals("DL", label(R.id.lbInitial));
        Spanned permissions = (Spanned) ((TextView) view(R.id.lbPermission)).getText();
        assertTrue(permissions.toString().contains("Tambah Instruksi"));
        // The permission text holds six background-colour spans.
        assertEquals(6, permissions.getSpans(0, permissions.length(), BackgroundColorSpan.class).length);
        // A user with a full profile gets a coloured avatar; tamu gets gray_100 in the next test.
        assertEquals(Color.rgb(46, 125, 50), view(R.id.viewAvatar).getBackgroundTintList().getDefaultColor());
        assertNotNull(App.storage.getData("profile"));
    }

    @Test
    public void emptyFieldsShowADashAndTheAvatarIsGray() throws Exception {
        openPengaturan("tamu", "tamu123");
        assertEquals("Budi", label(R.id.lbFullname));
        assertEquals("B", label(R.id.lbInitial));
        assertEquals("-", label(R.id.lbEmail));
        // Empty fields show "-", and so does the permission list when there are none.
        assertEquals("-", label(R.id.lbPermission));
        assertEquals(ContextCompat.getColor(main, R.color.gray_100), view(R.id.viewAvatar).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void initialsSkipSpacesAroundTheName() throws Exception {
        login("tamu", "tamu123");
        // Offline, the page can only use the profile stored on the next line.
        offline();
        // The leading space and the doubled space between words must not yield empty initials, so
        // the result is BS.
        App.storage.setDataReplace("{\"fullname\": \" Budi  Santoso\"}", "profile");
        tap(main.findViewById(R.id.tab_pengaturan));
        assertEquals("BS", label(R.id.lbInitial));
    }

    @Test
    public void changingTheYearRebuildsTheDashboard() throws Exception {
        openPengaturan("demo", "demo123");
        tap(view(R.id.btnUbahTahunkegaitan));
        Spinner years = view(R.id.spnTahun);
        // The spinner starts at the current year, 2024.
        assertEquals("2024", years.getSelectedItem().toString());
        tap(view(R.id.btnCancel));
        assertNull(dialog());

        tap(view(R.id.btnUbahTahunkegaitan));
        ((Spinner) view(R.id.spnTahun)).setSelection(2);
        tap(view(R.id.btnOk));
        // Confirming reloads the dashboard for the chosen year, whose counts here are 3.
        assertEquals("3", ((TextView) view(R.id.lbJumlahKegiatan)).getText().toString());
        assertEquals("3", ((TextView) view(R.id.lbJumlahTotal)).getText().toString());
        tap(main.findViewById(R.id.tab_pengaturan));
        // Index 2 in the year list picked 2025, and the profile now shows it.
        assertEquals("2025", label(R.id.lbTahunKegiatan));
    }

    @Test
    public void changingThePasswordChecksTheOldOne() throws Exception {
        openPengaturan("demo", "demo123");
        tap(view(R.id.btnChangePasswond));
        // Save starts disabled until both password fields hold text.
        assertEquals(false, view(R.id.btnSimpan).isEnabled());
        type(R.id.inputOldPassword, "salah");
        type(R.id.inputNewPassword, "baru456");
        assertTrue(view(R.id.btnSimpan).isEnabled());
        tap(view(R.id.btnShowNewPassword));
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, ((TextView) view(R.id.inputNewPassword)).getInputType());

        tap(view(R.id.btnSimpan));
        // A wrong old password shows the server's toast, and the form stays open.
        assertEquals("Password lama salah", ShadowToast.getTextOfLatestToast());
        assertNotNull(view(R.id.btnSimpan));

        type(R.id.inputOldPassword, "demo123");
        tap(view(R.id.btnSimpan));
        assertEquals("Password berhasil diubah", ShadowToast.getTextOfLatestToast());
        // A successful change closes the form and brings back the page with the logout button.
        assertNull(view(R.id.btnSimpan));
        assertNotNull(view(R.id.btnLogout));
    }

    @Test
    public void logoutAsksThenClearsAndShowsLogin() throws Exception {
        openPengaturan("demo", "demo123");
        tap(view(R.id.btnLogout));
        assertNotNull(text("Keluar Aplikasi?"));
        tap(text("OK"));
        // Logout clears the user and the stored profile, and Login is shown.
        assertNull(App.storage.getCurrentUser());
        assertNull(App.storage.getData("profile"));
        assertNotNull(view(R.id.btnLogin));
        // and logging in again works
        login("demo", "demo123");
        assertNotNull(view(R.id.tab_dashboard));
    }
}
