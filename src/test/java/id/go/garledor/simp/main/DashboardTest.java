/*
 * Drives the dashboard's bottom tabs after a login. Each tab moves the ViewPager to its page and
 * swaps the tab backgrounds. Tapping the tab already shown reloads that page, and back from
 * another page returns to the first. A recreated activity keeps a single restored screen.
 * AppDriver supplies main, controller and the helpers used here, such as login, tap, view and
 * settle.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.R;

import org.junit.Test;

/** J4: the dashboard's tabs. */
public class DashboardTest extends AppDriver {

    /**
     * Reads the drawable resource the tab's background was inflated from, so the highlight is
     * compared by resource id rather than by pixels.
     */
    private int background(int tab) {
        return shadowOf(main.findViewById(tab).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchPagesHighlightRefocusAndBackReturnsToTheFirst() throws Exception {
        login("demo", "demo123");
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(R.drawable.button_tab_selected, background(R.id.tab_dashboard));

        tap(main.findViewById(R.id.tab_pengaturan));
        // Pengaturan is page 3, counting the dashboard tab as page 0.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.button_tab_selected, background(R.id.tab_pengaturan));
        assertEquals(R.drawable.button_tab, background(R.id.tab_dashboard));
        assertEquals("Dewi Lestari", ((TextView) view(R.id.lbFullname)).getText().toString());

        // the current tab again: Pengaturan, at its top, fetches the profile anew
        main.findViewById(R.id.tab_pengaturan).performClick();
        // performClick runs without settling, so the test can see the interim "Loading..." text
        // before the reply arrives; settle then lets the profile come back.
        assertEquals("Loading...", ((TextView) view(R.id.lbFullname)).getText().toString());
        settle();
        assertEquals("Dewi Lestari", ((TextView) view(R.id.lbFullname)).getText().toString());

        // Back from a page other than the first moves the pager to page 0 instead of finishing the
        // activity.
        main.onBackPressed();
        settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.button_tab_selected, background(R.id.tab_dashboard));
        assertFalse(main.isFinishing());
    }

    @Test
    public void afterARecreationTheRestoredScreenIsKeptAndItsCurrentTabRefocuses() throws Exception {
        login("demo", "demo123");
        tap(main.findViewById(R.id.tab_pengaturan));
        // recreate rebuilds the activity as after a configuration change. main must be reassigned
        // because the old instance is destroyed.
        main = controller.recreate().get();
        settle();
        // A single top-level fragment after recreation shows that the restored screen was kept and
        // not added a second time.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());

        main.findViewById(R.id.tab_pengaturan).performClick();
        assertEquals("Loading...", ((TextView) view(R.id.lbFullname)).getText().toString());
        settle();
        assertEquals("Dewi Lestari", ((TextView) view(R.id.lbFullname)).getText().toString());
    }
}
