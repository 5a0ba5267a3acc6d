/*
 * Covers the pager opened from a kegiatan on the Home page: its title, its five step tabs, each
 * tab's list limited to that step, paging of 15 rows per request, and a row opening its page in a
 * WebView. The last test uses the adapter alone, with no activity, to check that the loading row
 * shown on an empty list is removed again.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.Const;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.adapter.DataKegiatanAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** J6: a kegiatan's pager and its lists. */
public class DataKegiatanTest extends AppDriver {

    @Test
    public void headerOpensStepTabsWhoseRowsOpenTheirPage() throws Exception {
        login("demo", "demo123");
        tap(text("Audit Kinerja"));
        assertEquals("Audit Kinerja", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        TabLayout tabs = view(R.id.sliding_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Selesai", tabs.getTabAt(4).getText().toString());

        tap(text("Pelaksanaan"));
        // Every row in the Pelaksanaan tab must carry that status and the danger tint. An empty
        // list would pass this loop, so the item count is checked after it.
        for (TextView status : all(R.id.lbStatus)) {
            assertEquals("Pelaksanaan", status.getText().toString());
            assertEquals(ContextCompat.getColor(main, R.color.bg_danger), status.getBackgroundTintList().getDefaultColor());
        }
        assertEquals(5, list().getAdapter().getItemCount());

        TextView first = all(R.id.lbNamaKegiatan).get(0);
        String name = first.getText().toString();
        tap(first);
        WebView web = view(R.id.webview);
        // Only the prefix is compared, because the id at the end depends on the row tapped.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Const.HOST + "webcontent?page=data_kegiatan&menu=AK&id="));
        // The subtitle takes the name of the tapped row.
        assertEquals(name, ((TextView) view(R.id.lbAppSubTitle)).getText().toString());
    }

    @Test
    public void pagesFifteenAtATimeUntilTheLastPage() throws Exception {
        login("demo", "demo123");
        tap(text("Audit Kinerja"));
        RecyclerView list = list();
        // The first request gives 15 rows. Scrolling to the end asks for the next page, which adds
        // 5 for a total of 20.
        assertEquals(15, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(20, list.getAdapter().getItemCount());
        // the last page had fewer than 15: no more requests
        scrollToEnd(list);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aLoaderShownOnAnEmptyListGoesWhenLoadingEnds() {
        // The adapter takes its list and a RecyclerView; a bare RecyclerView built on the
        // application context is enough here.
        DataKegiatanAdapter adapter = new DataKegiatanAdapter(new ArrayList<>(), new RecyclerView(RuntimeEnvironment.getApplication()));
        adapter.isLoading(true);
        adapter.isLoading(false);
        // Once loading ends the count is back to 0, so the loader row does not linger as an item.
        assertEquals(0, adapter.getItemCount());
    }
}
