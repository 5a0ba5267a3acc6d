/*
 * Shows the instruction list, lets the user add, edit or delete entries, and pages through them
 * from the server. Setup builds the views once and then calls setupRecyclerView, which wires the
 * adapter and calls getCacheData. That renders any stored "instruksi" copy at once and then
 * fetches fresh data. fetchContent is the single path to the server: a full fetch replaces the
 * stored copy and redraws from it, while a page fetch appends to items and advances
 * latest_state_id. The edit and delete buttons in each entry's bottom menu come back through
 * onMenuSelected.
 */
package id.go.garledor.simp.main.dashboard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Instruksi extends BaseFragment implements BottomMenuDialog.OnBottomMenuSelectedCallback {

    /**
     * Root view kept across calls so onCreateView builds the layout and adapter only once and
     * later calls return the same view.
     */
    View fragment;
    SwipeRefreshLayout vSwipeRefresh;
    RecyclerView recyclerView;
    View loadingIndikator;
    InstruksiInformasiAdapter adapter;
    View btnAdd;
    View placeholderView;

    /**
     * Request currently in flight; starting a new fetch cancels it, and finishing or cancelling
     * sets it back to null.
     */
    HttpConnection.Task jobTaskContent = null;
    /**
     * Backing list shared with the adapter by reference, so every change here must be followed by
     * an adapter notify call.
     */
    ArrayList<cacheData> items = new ArrayList<cacheData>();
    private final int MAX_PERPAGE_DATA = 15;
    /**
     * Id of the last item shown; it is sent as state_id so the server returns the page that
     * follows it.
     */
    private int latest_state_id = 0;
    private int start_state_id = 0;

    ProgressDialog progressDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when the view already exists, so listeners and the initial fetch are not set up
        // twice.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.instruksi_dan_informasi, null);

            vSwipeRefresh = fragment.findViewById(R.id.swipe_refresh);
            recyclerView = fragment.findViewById(R.id.listContent);
            loadingIndikator = fragment.findViewById(R.id.loadingIndikator);
            btnAdd = fragment.findViewById(R.id.btnAdd);
            placeholderView = fragment.findViewById(R.id.placeholder);

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Sedang diproses...");
            progressDialog.setCancelable(false);

            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), false);

            // Refreshes only when no fetch with the indicator is running, and stops the swipe
            // spinner at once because loadingIndikator shows progress instead.
            vSwipeRefresh.setOnRefreshListener(() -> {
                if (loadingIndikator.getVisibility() == View.GONE) refreshData();
                vSwipeRefresh.setRefreshing(false);
            });

            ((TextView) fragment.findViewById(R.id.lbAppTitle)).setText("Instruksi");
            // Hidden until showAddButton reads the "add" permission after a fetch finishes.
            btnAdd.setVisibility(View.GONE);
            btnAdd.setOnClickListener((view) -> {
                FormIntruksiInformasi formIntruksi = new FormIntruksiInformasi();
                Bundle bundle = new Bundle();
                // A null "data" entry opens the form empty, for a new message; onMenuSelected
                // passes the item JSON instead.
                bundle.putString("data", null);
                bundle.putString("title", "Instruksi");
                bundle.putString("subtitle", "Buat Pesan");
                formIntruksi.setArguments(bundle);

                // Two levels up, because the container that swaps pages is the grandparent of this
                // fragment.
                BaseContainerFragment currentFragment = (BaseContainerFragment) getParentFragment().getParentFragment();
                currentFragment.replaceFragment(formIntruksi, true);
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


    /**
     * With a stored copy, draws it first and reloads without the indicator; without one, shows the
     * placeholder and fetches with the indicator.
     */
    private void getCacheData() {

        if (App.storage.getData("instruksi") != null) {
            updateScreenContent();
            reloadData();
        } else {
            placeholderView.setVisibility(View.VISIBLE);
            refreshData();
        }
    }

    /**
     * Rebuilds items from the stored copy, so it runs after getCacheData or after a full fetch has
     * replaced that copy. The top-level edit and remove permissions are applied to every row. For
     * items with ids 40, 39, 38, start_state_id ends at 40 and latest_state_id at 38.
     */
    private void updateScreenContent() {

        items.clear();
        start_state_id = 0;
        ContentJson data = App.storage.getData("instruksi");
        for (ContentJson item : data.getList("items")) {
            items.add(new cacheData().setData(item)
                    .setStyle(InstruksiInformasiAdapter.STYLE_INTRUKSI)
                    .setEditable(data.get("permission").getBoolean("edit"))
                    .setRemoveable(data.get("permission").getBoolean("remove")));

            latest_state_id = item.getInt("id");
            if (start_state_id == 0) start_state_id = item.getInt("id");
        }
        adapter.notifyDataSetChanged();
        if (data.getList("items").size() > 0) placeholderView.setVisibility(View.GONE);
        else placeholderView.setVisibility(View.VISIBLE);
    }


    /**
     * Adds a fetched page to the list without writing it to storage, so the stored copy keeps only
     * the first page.
     */
    private void appendScreenContent(ContentJson data) {
        for (ContentJson item : data.getList("items")) {
            items.add(new cacheData().setData(item)
                    .setStyle(InstruksiInformasiAdapter.STYLE_INTRUKSI)
                    .setEditable(data.get("permission").getBoolean("edit"))
                    .setRemoveable(data.get("permission").getBoolean("remove")));
            latest_state_id = item.getInt("id");
        }
        adapter.notifyDataSetChanged();
    }

    private void showAddButton() {
        final ContentJson data = App.storage.getData("instruksi");
        if (data == null) return;

        if (data.get("permission").getBoolean("add")) btnAdd.setVisibility(View.VISIBLE);
        else btnAdd.setVisibility(View.GONE);
    }

    /**
     * The adapter calls onLoadMore near the list end, which runs fetchContent(false, true) for the
     * page after latest_state_id.
     */
    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InstruksiInformasiAdapter(items, recyclerView);
        adapter.setOnScrollingListener(new InstruksiInformasiAdapter.OnScrollingListener() {
            @Override
            public void onLoadMore() {
                fetchContent(false, true);
            }

            @Override
            public void onScrollingToTop(boolean onTop) {
                AppBarLayout appBarLayout = fragment.findViewById(R.id.appbarContent);
                General.appBarShowHideShadow(appBarLayout, !onTop);
            }
        });
        // Builds the bottom menu only from entries the row allows; a row with neither flag still
        // opens an empty menu. Each entry carries the item and its position, which onMenuSelected
        // uses later.
        adapter.setOnItemClickListener((item, position) -> {
            ContentJson menu = new ContentJson();
            if (items.get(position).getEditable()) {
                menu.put(new ContentJson().put("code", "edit").put("menu", "Edit").put("item", item).putInt("position", position));
            }
            if (items.get(position).getRemoveable()) {
                menu.put(new ContentJson().put("code", "hapus").put("menu", "Hapus").put("item", item).putInt("position", position).putInt("color", Color.RED));
            }

            BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();
            Bundle bundle = new Bundle();
            bundle.putString("data", menu.toString());
            bottomMenuDialog.setArguments(bundle);
            bottomMenuDialog.show(getChildFragmentManager(), bottomMenuDialog.getTag());

        });
        recyclerView.setAdapter(adapter);

        getCacheData();
    }


    private void fetchContent(boolean showIndikator) {
        fetchContent(showIndikator, false);
    }

    /**
     * Cancels the previous request before the connectivity check, so going offline still stops a
     * pending fetch. state_id is 0 for a full fetch and latest_state_id for the next page.
     */
    private void fetchContent(boolean showIndikator, boolean nextData) {

        if (jobTaskContent != null) {
            jobTaskContent.cancel(true);
        }
        if (!Connectivity.isConnected(App.context)) {
            return;
        }

        String param = new ParameterHttpPost()
                .val("length", MAX_PERPAGE_DATA)
                .val("state_id", (nextData) ? latest_state_id : 0)
                .build();

        jobTaskContent = new HttpConnection.Task(HttpConnection.METHOD_POST, "instruksi", param, new HttpConnection.OnTaskFinishListener() {

            @Override
            public void onStart() {

                // A full fetch hides the add button while loading; the finish and cancel callbacks
                // restore it through showAddButton.
                if (showIndikator) {
                    loadingIndikator.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                }
                if (nextData) adapter.isLoading(true);

            }

            @Override
            public void onFinished(String contentString, HttpConnection.Error err) {

                if (err == null) {
                    ContentJson response = new ContentJson(contentString);

                    // Only rc "00" updates the list; any other code shows the server's msg and
                    // leaves the list unchanged.
                    if (response.getString("rc").matches("00")) {


                        if (nextData) {
                            appendScreenContent(response.get("data"));
                        } else {
                            // The raw data string replaces the stored copy first, because
                            // updateScreenContent reads from storage and not from the response.
                            App.storage.setDataReplace(response.getString("data"), "instruksi");
                            updateScreenContent();
                        }

                        // A short page marks the end: 12 items is below 15 and stops paging.
                        // Exactly 15 keeps paging on, so the next scroll may fetch an empty page.
                        adapter.isEof(response.get("data").getArraySize("items") < MAX_PERPAGE_DATA);
                    }
                    else {
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    handleMessageError(err);
                }

                // This cleanup runs after success, a server error and a connection error alike, so
                // the indicator and loading row are always cleared.
                jobTaskContent = null;
                loadingIndikator.setVisibility(View.GONE);
                adapter.isLoading(false);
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
    public boolean refocusFragment() {
        AppBarLayout appBarLayout = fragment.findViewById(R.id.appbarContent);
        appBarLayout.setExpanded(true);

        // When scrolled down, the first tap scrolls back to the top; a tap at the top, or on an
        // empty list, reloads with the indicator.
        if (!adapter.isFirstListPostion() && items.size() != 0) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            refreshData();
        }

        return true;
    }

    @Override
    public void onMenuSelected(ContentJson item) {

        if (item.getString("code").matches("edit")) {
            FormIntruksiInformasi formIntruksi = new FormIntruksiInformasi();
            Bundle bundle = new Bundle();
            bundle.putString("data", item.getString("item"));
            bundle.putString("title", "Instruksi");
            bundle.putString("subtitle", "Edit Pesan");
            formIntruksi.setArguments(bundle);

            BaseContainerFragment currentFragment = (BaseContainerFragment) getParentFragment().getParentFragment();
            currentFragment.replaceFragment(formIntruksi, true);
        }

        if (item.getString("code").matches("hapus")) {
            // The delete request is sent only after the positive button; the progress dialog
            // blocks input until the request finishes or is cancelled.
            General.alertOKCancel("Instruksi akan dihapus?", getContext(), which -> {
                if (which == Dialog.BUTTON_POSITIVE) {
                    String param = new ParameterHttpPost()
                            .val("id", item.get("item").getString("id"))
                            .build();

                    HttpConnection.Task task = new HttpConnection.Task(HttpConnection.METHOD_POST, "hapus_instruksi", param, new HttpConnection.OnTaskFinishListener() {

                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onFinished(String contentString, HttpConnection.Error err) {
                            progressDialog.dismiss();
                            if (err == null) {
                                ContentJson response = new ContentJson(contentString);

                                // The server message is shown whether or not the delete worked.
                                Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (response.getString("rc").matches("00")) {
                                    // Removes the row at the position saved when the menu opened,
                                    // in memory only; the stored copy changes only on the next
                                    // full fetch.
                                    items.remove(item.getInt("position"));
                                    adapter.notifyItemRemoved(item.getInt("position"));
                                }

                            } else {
                                handleMessageError(err);
                            }

                        }

                        @Override
                        public void onCanceled() {
                            progressDialog.dismiss();
                        }
                    });

                    task.execute();
                }
            });

        }
    }
}
