/*
 * Shows a searchable, filterable list of assignment cards for the menu entry passed in the "data"
 * argument, and pages through it from the server. The argument's "code" is sent with every
 * request, and its "menu" sets the title. Search text, the chosen filter code and latest_state_id
 * all go into the parameters of fetchContent, the only network path. A full fetch replaces the
 * list and supplies the filter options for the bottom menu. Choosing an option comes back through
 * onMenuSelected, which starts a new full fetch. Tapping a card opens its web page.
 */
package id.go.garledor.simp.main.dashboard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import id.go.garledor.simp.App;
import id.go.garledor.simp.Const;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.main.adapter.KartuPenugasanAdapter;
import id.go.garledor.simp.main.adapter.cacheData;
import id.go.garledor.simp.utils.Connectivity;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;
import id.go.garledor.simp.utils.HttpConnection;
import id.go.garledor.simp.utils.ParameterHttpPost;

import java.util.ArrayList;

public class KartuPenugasan extends BaseFragment implements BottomMenuDialog.OnBottomMenuSelectedCallback {

    /**
     * Kept so the layout, listeners and first fetch are set up only on the first onCreateView
     * call.
     */
    View fragment;

    View buttonFilter;

    SwipeRefreshLayout vSwipeRefresh;
    RecyclerView recyclerView;
    View loadingIndikator;
    View placeholderView;

    private KartuPenugasanAdapter adapter;

    HttpConnection.Task jobTaskContent = null;
    ArrayList<cacheData> items = new ArrayList<cacheData>();
    private final int MAX_PERPAGE_DATA = 15;
    private int latest_state_id = 0;
    private int start_state_id = 0;

    /**
     * Sent as "code" with every request and taken once from the "menu" argument.
     */
    String str_text_code;
    /**
     * Set only when Enter is pressed in the search box, and kept for later fetches, including page
     * fetches.
     */
    String str_text_seach;
    /**
     * Code of the filter option last chosen in the bottom menu; it stays in place until another
     * option is picked.
     */
    String str_text_filter;

    ContentJson data;
    /**
     * Filter options from the latest full fetch; null until one succeeds, so the filter button
     * does nothing before then.
     */
    ContentJson filter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fragment == null) {
            // The "data" argument is required; its "menu" and "code" values drive the title, the
            // request parameters and the web page URL.
            data = new ContentJson(getArguments().getString("data"));

            fragment = inflater.inflate(R.layout.fragment_kartu_penugasan, null);

            vSwipeRefresh = fragment.findViewById(R.id.swipe_refresh);
            recyclerView = fragment.findViewById(R.id.listContent);
            loadingIndikator = fragment.findViewById(R.id.loadingIndikator);
            placeholderView = fragment.findViewById(R.id.placeholder);
            buttonFilter = fragment.findViewById(R.id.btnFilter);
            Toolbar toolbar = fragment.findViewById(R.id.toolbar);

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            // The parent container is asked to drop this page from its stack.
            toolbar.setNavigationOnClickListener(view -> {
                BaseContainerFragment currentFragment = (BaseContainerFragment) getParentFragment();
                currentFragment.popFragment();
            });

            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), false);

            vSwipeRefresh.setOnRefreshListener(() -> {
                if (loadingIndikator.getVisibility() == View.GONE) refreshData();
                vSwipeRefresh.setRefreshing(false);
            });

            ((EditText) fragment.findViewById(R.id.textSearch)).setOnKeyListener((v, keyCode, event) -> {
                // Acts only on the key-down Enter event and consumes it; all other keys return
                // false so typing works as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    EditText t = (EditText) v;
                    str_text_seach = t.getText().toString();
                    refreshData();
                    return true;
                }
                return false;
            });


            ((TextView) fragment.findViewById(R.id.lbAppTitle)).setText(data.getString("menu"));

            str_text_code = data.getString("code");
            // Also starts the first fetch, since setupRecyclerView ends with refreshData; there is
            // no stored copy here.
            setupRecyclerView();


            buttonFilter.setOnClickListener(view -> {
                if (filter == null) return;
                BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();
                Bundle bundle = new Bundle();
                bundle.putString("data", filter.toString());
                bottomMenuDialog.setArguments(bundle);
                bottomMenuDialog.show(getChildFragmentManager(), bottomMenuDialog.getTag());
            });
        }

        return fragment;
    }


    private void refreshData() {

        fetchContent(true);
    }


    /**
     * Replaces the list with a fresh first page. It records the first and last ids, and the last
     * one is the cursor for paging. It also reloads the filter options from data.info.filter.
     */
    private void updateScreenContent(ContentJson data) {

        items.clear();
        start_state_id = 0;
        for (ContentJson item : data.getList("items")) {
            items.add(new cacheData().setData(item));

            latest_state_id = item.getInt("id");
            if (start_state_id == 0) start_state_id = item.getInt("id");
        }
        adapter.notifyDataSetChanged();
        if (data.getList("items").size() > 0) placeholderView.setVisibility(View.GONE);
        else placeholderView.setVisibility(View.VISIBLE);

        filter = data.get("info").getArr("filter");
    }


    /**
     * The filter options are left as they are, because only full fetches carry them.
     */
    private void appendScreenContent(ContentJson data) {
        for (ContentJson item : data.getList("items")) {
            items.add(new cacheData().setData(item));

            latest_state_id = item.getInt("id");
        }
        adapter.notifyDataSetChanged();
    }


    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new KartuPenugasanAdapter(items, recyclerView);
        adapter.setOnScrollingListener(new KartuPenugasanAdapter.OnScrollingListener() {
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
        adapter.setOnItemClickListener((item, position) -> {

            WebContent pageFragment = new WebContent();
            Bundle bundle = new Bundle();

            // The URL is built from the menu code and the card id; code "abc" and id 7 give HOST +
            // "webcontent?page=kartu_penugasan&menu=abc&id=7".
            bundle.putString("url", Const.HOST + "webcontent?page=kartu_penugasan&menu=" + data.getString("code") + "&id=" + item.getString("id"));
            bundle.putString("title", data.getString("menu"));
            bundle.putString("subtitle", item.getString("nama_kegiatan"));
            pageFragment.setArguments(bundle);

            BaseContainerFragment currentFragment = (BaseContainerFragment) getParentFragment();
            currentFragment.replaceFragment(pageFragment, true);
        });
        recyclerView.setAdapter(adapter);

        refreshData();
    }


    private void fetchContent(boolean showIndikator) {
        fetchContent(showIndikator, false);
    }

    /**
     * Cancels any earlier request so only one is active. The current search text and filter code
     * are sent every time, and state_id is 0 unless this fetch is the next page.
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
                .val("code", str_text_code)
                .val("filter", str_text_filter)
                .val("state_id", (nextData) ? latest_state_id : 0)
                .val("search", str_text_seach)
                .build();

        jobTaskContent = new HttpConnection.Task(HttpConnection.METHOD_POST, "kartu_penugasan", param, new HttpConnection.OnTaskFinishListener() {

            @Override
            public void onStart() {

                if (showIndikator) {
                    // For a full fetch, loading is shown through the adapter's placeholder and not
                    // through loadingIndikator.
                    adapter.showPlaceHolder(true) ;
                }
                if (nextData) adapter.isLoading(true);

            }

            @Override
            public void onFinished(String contentString, HttpConnection.Error err) {

                if (err == null) {
                    ContentJson response = new ContentJson(contentString);

                    if (response.getString("rc").matches("00")) {

                        if (nextData) {
                            appendScreenContent(response.get("data"));
                        } else {
                            updateScreenContent(response.get("data"));
                        }

                        // Paging stops once a page comes back with fewer than 15 items.
                        adapter.isEof(response.get("data").getArraySize("items") < MAX_PERPAGE_DATA);
                    }
                    else {
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    handleMessageError(err);
                }

                // Runs on every outcome, so the adapter's loading row and placeholder are always
                // cleared, even after an error.
                jobTaskContent = null;
                loadingIndikator.setVisibility(View.GONE);
                adapter.isLoading(false);
                adapter.showPlaceHolder(false);
            }

            @Override
            public void onCanceled() {
                jobTaskContent = null;
                loadingIndikator.setVisibility(View.GONE);
                adapter.isLoading(false);
                adapter.showPlaceHolder(false);
            }
        });

        jobTaskContent.execute();
    }

    @Override
    public boolean refocusFragment() {
        AppBarLayout appBarLayout = fragment.findViewById(R.id.appbarContent);
        appBarLayout.setExpanded(true);

        // Returns true only when there was a scroll to perform, so callers can tell whether this
        // call used the action.
        if (!adapter.isFirstListPostion() && items.size() != 0) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {
        // A back press while scrolled down scrolls to the top and reports true. At the top or with
        // an empty list it reports false, which leaves the press to whatever calls this method.
        return refocusFragment();
    }

    @Override
    public void onMenuSelected(ContentJson item) {
        // The bottom menu here lists only filter options, so any choice becomes the new filter
        // code and reloads from the first page.
        str_text_filter = item.getString("code");
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a request still running so its callbacks don't touch the views after the fragment
        // is destroyed.
        if (jobTaskContent != null) {
            jobTaskContent.cancel(true);
        }
    }
}
