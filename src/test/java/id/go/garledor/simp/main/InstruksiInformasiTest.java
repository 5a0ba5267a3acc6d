package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import id.go.garledor.simp.App;
import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J9 and J10: the Instruksi and Informasi tabs. */
public class InstruksiInformasiTest extends AppDriver {

    private void openTab(int tab, String user, String password) throws Exception {
        login(user, password);
        tap(main.findViewById(tab));
    }

    private String firstMessage() {
        return ((TextView) view(R.id.lbPesan)).getText().toString();
    }

    @Test
    public void instruksiPagesAddsEditsAndDeletes() throws Exception {
        openTab(R.id.tab_instruksi, "demo", "demo123");
        assertEquals("Instruksi", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        assertEquals(15, list().getAdapter().getItemCount());
        scrollToEnd(list());
        assertEquals(18, list().getAdapter().getItemCount());

        tap(view(R.id.btnAdd));
        assertEquals("Instruksi", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        assertEquals("Buat Pesan", ((TextView) view(R.id.lbAppSubTitle)).getText().toString());
        main.onBackPressed();
        settle();

        tap(view(R.id.btnMore));
        tap(text("Edit"));
        assertEquals("Edit Pesan", ((TextView) view(R.id.lbAppSubTitle)).getText().toString());
        main.onBackPressed();
        settle();

        String first = firstMessage();
        tap(view(R.id.btnMore));
        tap(text("Hapus"));
        assertNotNull(text("Instruksi akan dihapus?"));
        tap(text("OK"));
        assertEquals("Instruksi berhasil dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals(17, list().getAdapter().getItemCount());
        assertNotEquals(first, firstMessage());
    }

    @Test
    public void informasiDeletesAndHidesWhatTheUserMayNotDo() throws Exception {
        openTab(R.id.tab_informasi, "demo", "demo123");
        assertEquals("Informasi", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        assertEquals(15, list().getAdapter().getItemCount());
        tap(view(R.id.btnMore));
        tap(text("Hapus"));
        assertNotNull(text("Informasi akan dihapus?"));
        tap(text("OK"));
        assertEquals("Informasi berhasil dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals(14, list().getAdapter().getItemCount());

        // a user without permissions: no "+", no row menu
        App.storage.clearAllData();
        openTab(R.id.tab_informasi, "tamu", "tamu123");
        assertEquals(View.GONE, main.findViewById(R.id.btnAdd).getVisibility());
        assertNull(view(R.id.btnMore));
        assertEquals(15, list().getAdapter().getItemCount());
    }
}
