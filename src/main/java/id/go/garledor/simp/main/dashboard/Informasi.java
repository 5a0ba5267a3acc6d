/*
 * Shows a paged list of information messages, cached under "informasi" in App.storage and loaded
 * by POST to "informasi" in pages of 15. A full fetch sends state_id 0, replaces the cache and
 * rebuilds the list. A load-more fetch sends the id of the last loaded row and appends the results
 * without touching the cache. List-level permissions in the response decide whether rows can be
 * edited or removed and whether the add button shows. Tapping a row opens a bottom menu. The
 * choice comes back to onMenuSelected, which either opens the edit form or, after a confirmation,
 * posts to "hapus_informasi" and removes the row.
 */
package id.go.garledor.simp.main.dashboard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import id.go.garledor.simp.App;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.main.adapter.InstruksiInformasiAdapter;
import id.go.garledor.simp.main.adapter.cacheData;
import id.go.garledor.simp.utils.Connectivity;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;
import id.go.garledor.simp.utils.HttpConnection;
import id.go.garledor.simp.utils.ParameterHttpPost;

import java.util.ArrayList;

public class Informasi extends BaseFragment implements BottomMenuDialog.OnBottomMenuSelectedCallback {

    /**
     * Kept across onCreateView calls, so views and listeners are set up only once per fragment
     * instance.
     */
    View fragment;
    RecyclerView recyclerView;
    InstruksiInformasiAdapter adapter;
    SwipeRefreshLayout vSwipeRefresh;
    View loadingIndikator;
    View btnAdd;
    View placeholderView;
    /**
     * Non-cancelable, so the user cannot dismiss it while a delete request runs.
     */
    ProgressDialog progressDialog;

    HttpConnection.Task jobTaskContent = null;

    ArrayList<cacheData> items = new ArrayList<>();

    /**
     * Sent as "length". A page that comes back with fewer rows than this marks the end of the
     * list.
     */
    private final int MAX_PERPAGE_DATA = 15;
    /**
     * Cursor for load-more: the id of the last row received, sent as state_id for the next page.
     */
    private int latest_state_id = 0; // ID DATA TERAKHIR, dari hasil pengambilan array
    /**
     * Reset to 0 on each full rebuild, then set from the first row read.
     */
    private int start_state_id = 0; // ID DATA AWAL, dari hasil pengambilan array

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fragment == null) {
            fragment = inflater.inflate(R.layout.instruksi_dan_informasi, null);
            vSwipeRefresh = fragment.findViewById(R.id.swipe_refresh);
            recyclerView = fragment.findViewById(R.id.listContent);
            loadingIndikator = fragment.findViewById(R.id.loadingIndikator);
            btnAdd = fragment.findViewById(R.id.btnAdd);
            placeholderView = fragment.findViewById(R.id.placeholder);
            // Created once with the view and reused for every delete request.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Sedang diproses...");
            progressDialog.setCancelable(false);
            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), false);
            vSwipeRefresh.setOnRefreshListener(() -> {
                if (loadingIndikator.getVisibility() == View.GONE) {
                    refreshData();
                }
                vSwipeRefresh.setRefreshing(false);
            });

            ((TextView) fragment.findViewById(R.id.lbAppTitle)).setText("Informasi");
            // Stays hidden until showAddButton reads the "add" permission after a request ends.
            btnAdd.setVisibility(View.GONE);
            btnAdd.setOnClickListener(e -> {
                FormIntruksiInformasi formIntruksiInformasi = new FormIntruksiInformasi();

                Bundle bundle = new Bundle();
                // Passes null data, unlike the edit path in onMenuSelected, which passes the
                // selected row.
                bundle.putString("data", null);
                bundle.putString("title", "Informasi");
                bundle.putString("subtitle", "Buat Pesan");

                formIntruksiInformasi.setArguments(bundle);
                ((BaseContainerFragment) getParentFragment().getParentFragment()).replaceFragment(formIntruksiInformasi, true);
            });


            setupRecyclerView();
        }

        return fragment;
    }

    private void refreshData() {
        fetchContent(true);
    }

    private void reloadData() {
        fetchContent(false);
    }

    private void getCacheData() {

        if (App.storage.getData("informasi") != null) {
            updateScreenContent();
            reloadData();
        } else {
            // The placeholder shows while the first fetch runs, since there are no rows to draw.
            placeholderView.setVisibility(View.VISIBLE);
            refreshData();
        }
    }

    private void updateScreenContent() {

        // A full rebuild clears both the rows and the start cursor, so they match only the cached
        // page.
        items.clear();
        start_state_id = 0;

        ContentJson data = App.storage.getData("informasi");

        for (ContentJson item : data.getList("items")) {

            items.add(new cacheData()
                    .setData(item)
                    .setStyle(InstruksiInformasiAdapter.STYLE_INFORMASI)
                    .setEditable(data.get("permission").getBoolean("edit"))
                    .setRemoveable(data.get("permission").getBoolean("remove"))
            );

            // After the loop, latest_state_id holds the last row's id. Rows with ids 40, 39, 38
            // leave latest at 38 and start at 40.
            latest_state_id = item.getInt("id");
            if (start_state_id == 0) {
                start_state_id = item.getInt("id");
            }
        }

        adapter.notifyDataSetChanged();

        // The placeholder shows only when the cached list is empty.
        if (data.getList("items").size() > 0) {
            placeholderView.setVisibility(View.GONE);
        } else {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    private void appendScreenContent(ContentJson data) {

        // Appended pages are not written to storage, so a later cached render shows only the first
        // page.
        for (ContentJson item : data.getList("items")) {

            items.add(new cacheData()
                    .setData(item)
                    .setStyle(InstruksiInformasiAdapter.STYLE_INFORMASI)
                    .setEditable(data.get("permission").getBoolean("edit"))
                    .setRemoveable(data.get("permission").getBoolean("remove")));

            latest_state_id = item.getInt("id");
        }

        adapter.notifyDataSetChanged();
    }

    private void showAddButton() {

        ContentJson data = App.storage.getData("informasi");

        // Without a cache there are no permissions to read, so the button keeps its current
        // visibility.
        if (data == null) {
            return;
        }

        if (data.get("permission").getBoolean("add")) {
            btnAdd.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new InstruksiInformasiAdapter(this.items, recyclerView);

        adapter.setOnScrollingListener(new InstruksiInformasiAdapter.OnScrollingListener() {
            @Override
            public void onLoadMore() {
                // Load-more runs without the indicator and with nextData set, so rows are appended
                // rather than replaced.
                fetchContent(false, true);
            }

            @Override
            public void onScrollingToTop(boolean visibility) {
                // The app bar shadow shows once the list's top is no longer visible.
                General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), !visibility);
            }
        });

        // The row position is stored in each menu entry so that a delete can remove that same row
        // later.
        adapter.setOnItemClickListener((ContentJson item, int position) -> {

            // With neither flag set, the menu has no entries.
            ContentJson menu = new ContentJson();
            if (items.get(position).getEditable()) {
                menu.put(new ContentJson()
                        .put("code", "edit")
                        .put("menu", "Edit")
                        .put("item", item)
                        .putInt("position", position)
                );
            }

            if (items.get(position).getRemoveable()) {
                menu.put(new ContentJson()
                        .put("code", "hapus")
                        .put("menu", "Hapus")
                        .put("item", item)
                        .putInt("position", position)
                        .putInt("color", Color.RED)
                );
            }

            BottomMenuDialog menuDialog = new BottomMenuDialog();
            Bundle bundle = new Bundle();
            // The menu travels as a JSON string in the Bundle. Informasi implements the dialog's
            // callback, onMenuSelected, which handles the chosen entry.
            bundle.putString("data", menu.toString());

            menuDialog.setArguments(bundle);
            menuDialog.show(getChildFragmentManager(), menuDialog.getTag());
        });

        recyclerView.setAdapter(adapter);

        getCacheData();
    }

    private void fetchContent(boolean showIndikator) {
        fetchContent(showIndikator, false);
    }

    private void fetchContent(boolean showIndikator, boolean nextData) {

        // Any new fetch, including load-more, cancels the one running. A load-more started during
        // a full refresh therefore ends that refresh.
        if (jobTaskContent != null) {
            jobTaskContent.cancel(true);
        }

        if (!Connectivity.isConnected(App.context)) {
            return;
        }

        String dataPost = new ParameterHttpPost()
                .val("length", MAX_PERPAGE_DATA)
                .val("state_id", nextData ? latest_state_id : 0)
                .build();

        jobTaskContent = new HttpConnection.Task(HttpConnection.METHOD_POST, "informasi", dataPost, new HttpConnection.OnTaskFinishListener() {

            @Override
            public void onStart() {

                if (showIndikator) {
                    loadingIndikator.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                }

                if (nextData) {
                    // Only load-more requests set the adapter's loading state.
                    adapter.isLoading(true);
                }
            }

            @Override
            public void onFinished(String content, HttpConnection.Error errorMessage) {

                if (errorMessage == null) {

                    ContentJson result = new ContentJson(content);

                    if (result.getString("rc").matches("00")) {

                        if (nextData) {

                            // The page is appended directly, so the cache still holds only the
                            // first page.
                            appendScreenContent(result.get("data"));

                        } else {

                            App.storage.setDataReplace(result.getString("data"), "informasi");
                            updateScreenContent();
                        }

                        // 15 rows back means more may exist, while 7 rows back ends paging. When
                        // the last page has exactly 15 rows, one more load-more returns 0 rows and
                        // sets eof.
                        adapter.isEof(result.get("data").getArraySize("items") < MAX_PERPAGE_DATA);

                    } else {
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    handleMessageError(errorMessage);
                }

                jobTaskContent = null;

                loadingIndikator.setVisibility(View.GONE);
                // Cleared after every outcome, whichever kind of fetch ran.
                adapter.isLoading(false);
                // Shows the button again per the "add" permission after onStart hid it, on
                // success, error or cancel alike.
                showAddButton();
            }

            @Override
            public void onCanceled() {
                jobTaskContent = null;

                loadingIndikator.setVisibility(View.GONE);
                adapter.isLoading(false);
                showAddButton();
            }

        });
        jobTaskContent.execute();
    }

    @Override
    public boolean refocusFragment() { // scrolling recyclerview to top, fetch renewed data
        ((AppBarLayout) fragment.findViewById(R.id.appbarContent)).setExpanded(true);

        // At the top, or with no rows, a tap refetches. Otherwise the first tap only scrolls to
        // the top.
        if (adapter.isFirstListPostion() || items.size() == 0) {
            refreshData();
        } else {
            recyclerView.smoothScrollToPosition(0);
        }

        return true;
    }

    @Override
    public void onMenuSelected(ContentJson item) {

        // matches needs the whole code to be "edit". "hapus" is checked separately below.
        if (item.getString("code").matches("edit")) {
            FormIntruksiInformasi formIntruksiInformasi = new FormIntruksiInformasi();

            Bundle bundle = new Bundle();
            // The row's JSON is passed as a string for the form to edit.
            bundle.putString("data", item.getString("item"));
            bundle.putString("title", "Informasi");
            bundle.putString("subtitle", "Edit Pesan");

            formIntruksiInformasi.setArguments(bundle);
            ((BaseContainerFragment) getParentFragment().getParentFragment()).replaceFragment(formIntruksiInformasi, true);
        }

        if (item.getString("code").matches("hapus")) {
            General.alertOKCancel("Informasi akan dihapus?", getContext(), dialog -> {

                if (dialog == DialogInterface.BUTTON_POSITIVE) {

                    String dataPost = new ParameterHttpPost()
                            .val("id", item.get("item").getString("id"))
                            .build();

                    new HttpConnection.Task(HttpConnection.METHOD_POST, "hapus_informasi", dataPost, new HttpConnection.OnTaskFinishListener() {

                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onFinished(String content, HttpConnection.Error errorMessage) {
                            // Dismissed before the result is handled, so the dialog closes on
                            // errors too.
                            progressDialog.dismiss();

                            if (errorMessage == null) {

                                ContentJson result = new ContentJson(content);

                                Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();

                                if (result.getString("rc").matches("00")) {
                                    // The row is removed at the position stored when the menu
                                    // opened. The cached "informasi" entry is left unchanged until
                                    // the next full fetch.
                                    items.remove(item.getInt("position"));
                                    adapter.notifyItemRemoved(item.getInt("position"));
                                }
                            } else {
                                handleMessageError(errorMessage);
                            }
                        }

                        @Override
                        public void onCanceled() {
                            progressDialog.dismiss();
                        }
                    }).execute();
                }
            });
        }

    }
}
