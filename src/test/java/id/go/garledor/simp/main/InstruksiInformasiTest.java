/*
 * Exercises the Instruksi and Informasi tabs: paging, the add and edit forms, and deletion after a
 * confirmation dialog. A user without permissions must see neither the add button nor the row
 * menu. Edit is checked by reading the arguments handed to the form fragment. Each form is left
 * with back plus settle, so the list is on screen again before the next step.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import id.go.garledor.simp.App;
import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.adapter.InstruksiInformasiAdapter;
import id.go.garledor.simp.main.dashboard.FormIntruksiInformasi;
import id.go.garledor.simp.utils.ContentJson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J9 and J10: the Instruksi and Informasi tabs. */
public class InstruksiInformasiTest extends AppDriver {

    /**
     * Logs in as the given user, then taps the bottom tab with the given id.
     */
    private void openTab(int tab, String user, String password) throws Exception {
        login(user, password);
        tap(main.findViewById(tab));
    }

    private String firstMessage() {
        // view returns the first match, so this is the message of the top row.
        return ((TextView) view(R.id.lbPesan)).getText().toString();
    }

    /** What the open edit form was handed. */
    private ContentJson formData() {
        // Walks the fragment tree breadth first. The list is copied so it can grow, and each
        // fragment's children are appended when the loop reaches it. The result is null if no form
        // fragment is open.
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof FormIntruksiInformasi) return new ContentJson(fragments.get(i).getArguments().getString("data"));
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    @Test
    public void aLoaderShownOnAnEmptyListGoesWhenLoadingEnds() {
        InstruksiInformasiAdapter adapter = new InstruksiInformasiAdapter(new ArrayList<>(), new RecyclerView(RuntimeEnvironment.getApplication()));
        adapter.isLoading(true);
        adapter.isLoading(false);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void instruksiPagesAddsEditsAndDeletes() throws Exception {
        openTab(R.id.tab_instruksi, "demo", "demo123");
        assertEquals("Instruksi", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        // 15 rows on the first page and 18 after the next, so the second page held three.
        assertEquals(15, list().getAdapter().getItemCount());
        scrollToEnd(list());
        assertEquals(18, list().getAdapter().getItemCount());

        tap(view(R.id.btnAdd));
        assertEquals("Instruksi", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        assertEquals("Buat Pesan", ((TextView) view(R.id.lbAppSubTitle)).getText().toString());
        main.onBackPressed();
        settle();

        String edited = firstMessage();
        tap(view(R.id.btnMore));
        tap(text("Edit"));
        assertEquals("Edit Pesan", ((TextView) view(R.id.lbAppSubTitle)).getText().toString());
        // The form receives the row as a JSON string under "data", and its content must equal the
        // top row's message.
        assertEquals(edited, formData().getString("content"));
        main.onBackPressed();
        settle();

        String first = firstMessage();
        tap(view(R.id.btnMore));
        tap(text("Hapus"));
        assertNotNull(text("Instruksi akan dihapus?"));
        tap(text("OK"));
        assertEquals("Instruksi berhasil dihapus", ShadowToast.getTextOfLatestToast());
        // One row fewer and a different top message show that the first row was the one deleted.
        assertEquals(17, list().getAdapter().getItemCount());
        assertNotEquals(first, firstMessage());
    }

    @Test
    public void informasiDeletesAndHidesWhatTheUserMayNotDo() throws Exception {
        openTab(R.id.tab_informasi, "demo", "demo123");
        assertEquals("Informasi", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        assertEquals(15, list().getAdapter().getItemCount());
        String edited = firstMessage();
        tap(view(R.id.btnMore));
        tap(text("Edit"));
        assertEquals(edited, formData().getString("content"));
        main.onBackPressed();
        settle();

        tap(view(R.id.btnMore));
        tap(text("Hapus"));
        assertNotNull(text("Informasi akan dihapus?"));
        tap(text("OK"));
        assertEquals("Informasi berhasil dihapus", ShadowToast.getTextOfLatestToast());
        // Informasi started at 15 rows, so one deletion leaves 14.
        assertEquals(14, list().getAdapter().getItemCount());

        // a user without permissions: no "+", no row menu
        App.storage.clearAllData();
        openTab(R.id.tab_informasi, "tamu", "tamu123");
        assertEquals(View.GONE, main.findViewById(R.id.btnAdd).getVisibility());
        // view gives null when no shown view has the id, so no row offers its menu button.
        assertNull(view(R.id.btnMore));
        assertEquals(15, list().getAdapter().getItemCount());
    }
}
