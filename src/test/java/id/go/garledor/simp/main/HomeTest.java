/*
 * Checks the dashboard's Home page: the kegiatan rows with their counts, the total, the menu list
 * and its badges. The reply is kept in storage under "dashboard", so the page shows the same data
 * when the app is started again offline. assertDashboard holds the expected values that both tests
 * share.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.go.garledor.simp.App;
import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.R;

import org.junit.Test;

import java.util.List;

/** J5: the Home page of the dashboard, and its cache. */
public class HomeTest extends AppDriver {

    private void assertDashboard() {
        List<TextView> names = all(R.id.lbNamaKegiatan);
        assertEquals("Audit Kinerja", names.get(0).getText().toString());
        assertEquals("20", all(R.id.lbJumlahKegiatan).get(0).getText().toString());
        assertEquals("5", all(R.id.lbJumlahPelaksanaan).get(0).getText().toString());
        assertEquals("30", ((TextView) view(R.id.lbJumlahTotal)).getText().toString());
        RecyclerView menu = view(R.id.listMainMenu);
        // three kegiatan, the info header, seven menu items
        assertEquals(11, menu.getAdapter().getItemCount());
    }

    @Test
    public void showsKegiatanInfoAndMenuWithBadges() throws Exception {
        login("demo", "demo123");
        assertDashboard();
        assertNotNull(App.storage.getData("dashboard"));

        RecyclerView menu = view(R.id.listMainMenu);
        // Scrolls to the last position and settles so the holders for positions 4 and 10 are
        // bound. findViewHolderForAdapterPosition returns null for rows that are not laid out.
        menu.scrollToPosition(10);
        settle();
        // Position 4 is the first menu item, after the three kegiatan and the info header at
        // positions 0 to 3.
        View first = menu.findViewHolderForAdapterPosition(4).itemView;
        View last = menu.findViewHolderForAdapterPosition(10).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.lbJumlahBerlangsung).getVisibility());
        assertEquals("23", ((TextView) first.findViewById(R.id.lbJumlahBerlangsung)).getText().toString());
        // Laporan has nothing under way: no badge
        assertEquals(View.GONE, last.findViewById(R.id.lbJumlahBerlangsung).getVisibility());
    }

    @Test
    public void offlineTheCachedDashboardStays() throws Exception {
        login("demo", "demo123");
        offline();
        // launch starts Main anew with the network off, so these values can only come from the
        // stored copy.
        launch();
        assertDashboard();
    }
}
