/*
 * Covers Kartu Penugasan, opened from the Home menu. It tests the paged list, a search submitted
 * with the Enter key, and a status filter picked in a dialog. It also tests a row's detail page,
 * loaded in a WebView with session and signature headers. Finally, it checks how the page's
 * WebViewClient handles links that are not http, and that the toolbar's back arrow returns to the
 * list.
 */
package id.go.garledor.simp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.go.garledor.simp.App;
import id.go.garledor.simp.AppDriver;
import id.go.garledor.simp.Const;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.adapter.KartuPenugasanAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import java.util.Map;

/** J7 and J8: Kartu Penugasan, and a record's page in WebContent. */
public class KartuPenugasanTest extends AppDriver {

    private void openKartuPenugasan() throws Exception {
        login("demo", "demo123");
        tap(view(R.id.imageMenu));
        assertEquals("Kartu Penugasan", ((TextView) view(R.id.lbAppTitle)).getText().toString());
    }

    @Test
    public void searchFilterAndPaging() throws Exception {
        openKartuPenugasan();
        assertEquals(15, list().getAdapter().getItemCount());
        assertNotNull(text("-"));
        scrollToEnd(list());
        // Two full pages of 15 give 30 rows.
        assertEquals(30, list().getAdapter().getItemCount());

        type(R.id.textSearch, "pendidikan");
        // The search runs on Enter rather than on typing, so the key event is sent and then
        // settled.
        view(R.id.textSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        // The typed text is lowercase, yet every match contains "Pendidikan" with a capital, so
        // the search ignores case.
        assertEquals(4, list().getAdapter().getItemCount());
        for (TextView name : all(R.id.lbNamaKegiatan)) assertTrue(name.getText().toString().contains("Pendidikan"));

        tap(view(R.id.btnFilter));
        assertNotNull(dialog());
        tap(text("Pelaksanaan"));
        // Picking a status closes the dialog and narrows the searched list to one row, so the
        // filter and the search apply together.
        assertEquals(null, dialog());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Pelaksanaan", ((TextView) view(R.id.lbStatus)).getText().toString());
    }

    @Test
    public void rowOpensItsPageWithSignedHeaders() throws Exception {
        openKartuPenugasan();
        String subtitle = ((TextView) view(R.id.lbNamaKegiatan)).getText().toString();
        tap(view(R.id.btnDetail));

        WebView web = view(R.id.webview);
        // The URL carries the tapped row's id, 130 for this first row.
        assertEquals(Const.HOST + "webcontent?page=kartu_penugasan&menu=1&id=130", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(App.storage.getCurrentUser().getString("session"), headers.get("session"));
        // Only the signature's length is checked, because its value depends on the request.
        assertEquals(40, headers.get("signature").length());
        assertEquals("Kartu Penugasan", ((TextView) view(R.id.lbAppTitle)).getText().toString());
        assertEquals(subtitle, ((TextView) view(R.id.lbAppSubTitle)).getText().toString());

        // a link that is not http goes to another app
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:tim@example.org"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("mailto:tim@example.org", next.getDataString());
        // one that no installed app takes leaves the page as it is
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tidakada:tim"));
        assertNotNull(view(R.id.webview));

        // the back arrow returns to the list
        tap(navigationButton());
        assertEquals(null, view(R.id.webview));
        assertNotNull(view(R.id.btnFilter));
    }

    /**
     * Finds the toolbar's navigation button as its first ImageButton child, searching by type
     * rather than by id. Returns null if there is none.
     */
    private android.view.View navigationButton() {
        androidx.appcompat.widget.Toolbar toolbar = view(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) return toolbar.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aLoaderShownOnAnEmptyListGoesWhenLoadingEnds() {
        // Same check as for the other list adapters: the loader row added on an empty list goes
        // away when loading ends.
        KartuPenugasanAdapter adapter = new KartuPenugasanAdapter(new ArrayList<>(), new RecyclerView(RuntimeEnvironment.getApplication()));
        adapter.isLoading(true);
        adapter.isLoading(false);
        assertEquals(0, adapter.getItemCount());
    }
}
