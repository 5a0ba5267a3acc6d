/*
 * Shows a dashboard grid built from the "dashboard" entry in App.storage, refreshed by a POST to
 * the "dashboard" endpoint. On the first view creation it inflates the layout once and sets up the
 * grid and adapter. It then draws any cached data and refetches silently, or fetches with the
 * loading indicator when nothing is cached. A response with rc "00" replaces the cache and
 * rebuilds the shared items list, which both the adapter and the span lookup read. Tapping a
 * header or menu row opens a detail fragment through the grandparent container fragment, with the
 * row's JSON as the "data" argument.
 */
package id.go.garledor.simp.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import id.go.garledor.simp.App;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.main.adapter.HomeMenuAdapter;
import id.go.garledor.simp.main.adapter.cacheData;
import id.go.garledor.simp.utils.Connectivity;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.HttpConnection;
import id.go.garledor.simp.utils.ParameterHttpPost;

import java.util.ArrayList;

public class Home extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the layout, listeners and list are built only once per
     * fragment instance.
     */
    View fragment;
    RecyclerView recyclerView;
    HomeMenuAdapter adapter;
    SwipeRefreshLayout vSwipeRefresh;
    View loadingIndikator;

    /**
     * The request in flight. Each new fetch cancels it first, and it goes back to null when the
     * request finishes or is canceled.
     */
    HttpConnection.Task jobTaskContent = null;

    /**
     * Rows shared by the adapter and the span lookup, which indexes it by adapter position, so
     * both always see the same contents.
     */
    ArrayList<cacheData> items = new ArrayList<>();

    /**
     * Server "code" values for menu entries. Each maps to one drawable in createItemMainMenu, and
     * an entry with any other code gets no row.
     */
    private final static int MENU_ITEM_KPENUGASAN = 1;
    private final static int MENU_ITEM_SURATTUGAS = 2;
    private final static int MENU_ITEM_ANGGARANWAKTU = 3;
    private final static int MENU_ITEM_PROGRAM = 4;
    private final static int MENU_ITEM_KERTASKERJA = 5;
    private final static int MENU_ITEM_SUPERVISI = 6;
    private final static int MENU_ITEM_LAPORAN = 7;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fragment == null) {
            fragment = inflater.inflate(R.layout.home, null);
            recyclerView = fragment.findViewById(R.id.listMainMenu);
            loadingIndikator = fragment.findViewById(R.id.loadingIndikator);
            vSwipeRefresh = fragment.findViewById(R.id.swipe_refresh);
            // A pull only starts a fetch when loadingIndikator is hidden, meaning no indicator
            // fetch is running. The swipe spinner is stopped at once because loadingIndikator
            // serves as the progress display.
            vSwipeRefresh.setOnRefreshListener(() -> {
                if (loadingIndikator.getVisibility() == View.GONE) {
                    refreshData();
                }
                vSwipeRefresh.setRefreshing(false);
            });
            setupRecyclerView();
        }

        return fragment;
    }

    private void initGridLayout(RecyclerView recyclerView){

        // The column count comes from a resource, so it can differ per screen configuration.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.grid_main_menu));
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Header rows span the full width. With 3 columns, a STYLE_HEADER_1 row gets span
                // 3 and each STYLE_ITEM gets 1, so three menu items share a row.
                return (items.get(i).getStyle() == HomeMenuAdapter.STYLE_HEADER_1 || items.get(i).getStyle() == HomeMenuAdapter.STYLE_HEADER_2) ? manager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    private void setupRecyclerView() {

        initGridLayout(recyclerView);

        adapter = new HomeMenuAdapter(items);
        adapter.setOnItemClickListener(new HomeMenuAdapter.OnItemClickListener() {

            @Override
            public void onClickHeader_1(ContentJson item) {
                /*
                 * on MAIN MENU item header 1 clicked
                 */

                DataKegiatanPager dataKegiatanPager = new DataKegiatanPager();

                Bundle args = new Bundle();
                // The item is passed as a JSON string because a Bundle cannot hold the ContentJson
                // object itself.
                args.putString("data", item.toString());
                dataKegiatanPager.setArguments(args);

                ((BaseContainerFragment) getParentFragment().getParentFragment()).replaceFragment(dataKegiatanPager, true);
            }

            @Override
            public void onClickMenu(ContentJson item) {
                /*
                 * on MAIN MENU item clicked
                 */

                KartuPenugasan kTugas = new KartuPenugasan();

                Bundle args = new Bundle();
                args.putString("data", item.toString());
                kTugas.setArguments(args);

                ((BaseContainerFragment) getParentFragment().getParentFragment()).replaceFragment(kTugas, true);
            }

        });

        recyclerView.setAdapter(adapter);

        // Runs last because createItemMainMenu calls adapter.notifyDataSetChanged, so the adapter
        // must already exist.
        getCacheData();
    }

    private void refreshData() {
        fetchContent(true);
    }

    private void reloadData() {
        fetchContent(false);
    }

    private void fetchContent(boolean showIndikator) {

        // Cancellation happens before the connectivity check, so going offline still stops the
        // previous request while starting no new one.
        if (jobTaskContent != null) {
            jobTaskContent.cancel(true);
        }

        if (!Connectivity.isConnected(App.context)) {
            return;
        }

        String dataPost = new ParameterHttpPost()
                .build();

        jobTaskContent = new HttpConnection.Task(HttpConnection.METHOD_POST, "dashboard", dataPost, new HttpConnection.OnTaskFinishListener() {

            @Override
            public void onStart() {

                if (showIndikator) {
                    loadingIndikator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinished(String content, HttpConnection.Error errorMessage) {

                if (errorMessage == null) {

                    ContentJson result = new ContentJson(content);

                    // matches needs the whole rc string to be "00", not just to contain it.
                    if (result.getString("rc").matches("00")) {

                        // The raw data string is stored so the next view creation can render at
                        // once before refetching.
                        App.storage.setDataReplace(result.getString("data"), "dashboard");
                        createItemMainMenu();
                    } else {
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    handleMessageError(errorMessage);
                }

                jobTaskContent = null;

                // Hidden on every finish, success or error, which lets pull-to-refresh start
                // fetches again.
                loadingIndikator.setVisibility(View.GONE);
            }

            @Override
            public void onCanceled() {
                jobTaskContent = null;

                loadingIndikator.setVisibility(View.GONE);
            }

        });
        jobTaskContent.execute();
    }

    private void getCacheData() {

        // With a cache, the cached rows are drawn first and refreshed without the indicator.
        // Without one, the screen stays empty while an indicator fetch runs.
        if (App.storage.getData("dashboard") != null) {
            createItemMainMenu();
            reloadData();
        } else {
            refreshData();
        }
    }

    private void createItemMainMenu() {

        // Rebuilt from scratch each time, so repeated fetches never duplicate rows.
        items.clear();

        ContentJson data = App.storage.getData("dashboard");

        // The row order is every kegiatan header first, then one info header, then the menu items.
        for (ContentJson kegiatan : data.getList("kegiatan")) {
            items.add(new cacheData().setData(kegiatan).setStyle(HomeMenuAdapter.STYLE_HEADER_1));
        }

        items.add(new cacheData().setData(data.get("info")).setStyle(HomeMenuAdapter.STYLE_HEADER_2));

        for (ContentJson penugasan : data.getList("penugasan")) {

            // Zero marks a code with no known icon.
            int icon = 0;
            switch (penugasan.getInt("code")) {
                case MENU_ITEM_KPENUGASAN:
                    icon = R.drawable.ic_menu_kartupenugasan;
                    break;
                case MENU_ITEM_SURATTUGAS:
                    icon = R.drawable.ic_menu_surattugas;
                    break;
                case MENU_ITEM_ANGGARANWAKTU:
                    icon = R.drawable.ic_menu_anggaran;
                    break;
                case MENU_ITEM_PROGRAM:
                    icon = R.drawable.ic_menu_program;
                    break;
                case MENU_ITEM_KERTASKERJA:
                    icon = R.drawable.ic_menu_kertaskerja;
                    break;
                case MENU_ITEM_SUPERVISI:
                    icon = R.drawable.ic_menu_supervisi;
                    break;
                case MENU_ITEM_LAPORAN:
                    icon = R.drawable.ic_menu_laporan;
                    break;
            }

            // Code 3 gets the anggaran icon, stored into the entry's JSON as "icon" for the
            // adapter. Code 9 leaves icon at 0 and adds no row.
            if(icon!=0)
                items.add(new cacheData()
                .setData(penugasan.putInt("icon", icon))
                .setStyle(HomeMenuAdapter.STYLE_ITEM));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean refocusFragment() { // scrolling recyclerview to top, fetch renewed data
        ((AppBarLayout) fragment.findViewById(R.id.appbarContent)).setExpanded(true);

        // The cast holds because GridLayoutManager extends LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Both positions at 0 means the top row is fully shown, so the tap refetches with the
        // indicator. Otherwise the first tap only scrolls to the top.
        if (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            refreshData();
        } else {
            recyclerView.smoothScrollToPosition(0);
        }

        return true;
    }
}
