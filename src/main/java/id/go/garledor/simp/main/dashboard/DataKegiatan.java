/*
 * Shows one tab's list of activity records, fetched page by page from the "data_kegiatan"
 * endpoint, and opens a tapped record as a web page. The fragment owns the items list and hands it
 * to DataKegiatanAdapter, which displays it and calls back onLoadMore near the end of the list.
 * fetchContent is the single entry point for loading. A full reload replaces items through
 * updateScreenContent, and a next-page load appends through appendScreenContent. Both move
 * latest_state_id, the cursor sent with the following page request, and jobTaskContent tracks at
 * most one request, cancelling any earlier one first.
 */
package id.go.garledor.simp.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.go.garledor.simp.App;
import id.go.garledor.simp.Const;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.main.adapter.DataKegiatanAdapter;
import id.go.garledor.simp.main.adapter.cacheData;
import id.go.garledor.simp.utils.Connectivity;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.HttpConnection;
import id.go.garledor.simp.utils.ParameterHttpPost;

import java.util.ArrayList;

public class DataKegiatan extends BaseFragment {

    View fragment;

    ContentJson data;
    private DataKegiatanAdapter adapter;
    RecyclerView recyclerView;
    /**
     * The request in flight, or null. It is cleared on finish or cancel, so onDestroy and the next
     * fetch only cancel a live task.
     */
    HttpConnection.Task jobTaskContent = null;

    View placeholderView;
    ArrayList<cacheData> items = new ArrayList<>();
    /**
     * Page size sent as "length"; a page shorter than this marks the end of the list.
     */
    private final int MAX_PERPAGE_DATA = 15;
    /**
     * Id of the last item currently in the list, sent as state_id to request the page after it; 0
     * means start from the beginning.
     */
    private int latest_state_id = 0;
    private int start_state_id = 0;


    SwipeRefreshLayout vSwipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated once and reused when the fragment's view is recreated, so the list,
        // its cursor and the adapter survive a return to this tab.
        if(fragment == null){
            // Expects a "data" JSON string argument; its code, menu and title values drive the
            // request and the click target.
            data = new ContentJson(getArguments().getString("data"));

            fragment = inflater.inflate(R.layout.fragment_data_kegiatan, null);

            vSwipeRefresh = fragment.findViewById(R.id.swipe_refresh);
            recyclerView = fragment.findViewById(R.id.listContent);
            placeholderView = fragment.findViewById(R.id.placeholder);

            vSwipeRefresh.setOnRefreshListener(() -> {
                refreshData();
                // The swipe spinner is stopped at once; progress for the reload is shown instead
                // by the adapter placeholder that fetchContent(true) turns on.
                vSwipeRefresh.setRefreshing(false);
            });



            setupRecyclerView();
        }

        return fragment;
    }

    private void refreshData(){
        fetchContent(true);
    }



    private void updateScreenContent(ContentJson response){
        // A full reload discards everything shown and rebuilds from this response, deriving both
        // ids as it goes. For example, items with ids 40, 39 and 38 give start_state_id 40 and
        // latest_state_id 38.
        items.clear();
        start_state_id = 0;
        for (ContentJson item : response.getList("items")){
            items.add(new cacheData().setData(item));
            latest_state_id = item.getInt("id");

            if(start_state_id == 0){
                start_state_id = item.getInt("id");
            }
        }
        adapter.notifyDataSetChanged();

        // The placeholder view is shown only when the reloaded page came back empty.
        if(response.getList("items").size()>0){
            placeholderView.setVisibility(View.GONE);
        }else{
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the next page after the existing items without touching start_state_id or the
     * placeholder; the last appended id becomes the cursor for the page after.
     */
    private void appendScreenContent(ContentJson response){
        for (ContentJson item : response.getList("items")){
            items.add(new cacheData().setData(item));
            latest_state_id = item.getInt("id");
        }
        adapter.notifyDataSetChanged();
    }

    private void setupRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets this same list instance, so changes made here appear after
        // notifyDataSetChanged.
        adapter = new DataKegiatanAdapter(items, recyclerView);

        adapter.setOnScrollingListener(new DataKegiatanAdapter.OnScrollingListener() {
            @Override
            public void onLoadMore() {
                // Loads the next page without the full placeholder, using latest_state_id as the
                // cursor and showing the adapter's loading state.
                fetchContent(false, true);
            }

            @Override
            public void onScrollingToTop(boolean onTop) {
            }
        });

        adapter.setOnItemClickListener((item, position) -> {
            // Writes the menu name into the tapped item's data before the web page is opened.
            item.put("menu", data.getString("menu"));

            WebContent fragment = new WebContent();
            Bundle args = new Bundle();
            args.putString("url", Const.HOST + "webcontent?page=data_kegiatan&menu=" + data.getString("code") + "&id=" + item.getString("id"));
            args.putString("title", data.getString("menu"));
            args.putString("subtitle", item.getString("nama_kegiatan"));
            fragment.setArguments(args);
            ((BaseContainerFragment) getParentFragment().getParentFragment()).replaceFragment(fragment, true);
        });

        recyclerView.setAdapter(adapter);

        // The initial load runs only after the adapter exists, because the request callbacks call
        // into it.
        refreshData();
    }


    private void fetchContent(boolean showIndikator)
    {
        fetchContent(showIndikator, false);
    }
    private void fetchContent(boolean showIndikator, boolean nextData)
    {

        // An earlier request is cancelled before anything else, even when the connectivity check
        // below then stops this one. This way a stale response never lands after a newer load.
        if (jobTaskContent != null) {
            jobTaskContent.cancel(true);
        }

        // With no connection, nothing is sent and the list is left as it is.
        if (!Connectivity.isConnected(App.context)) {
            return;
        }

        // The step filter is the tab title placed in data by the pager. state_id is 0 for a reload
        // and the last shown id for a next page.
        String params = new ParameterHttpPost()
                .val("length", MAX_PERPAGE_DATA)
                .val("code", data.getString("code"))
                .val("step", data.getString("title"))
                .val("state_id", (nextData ? latest_state_id : 0))
                .build();

        jobTaskContent = new HttpConnection.Task(HttpConnection.METHOD_POST, "data_kegiatan", params,
                new HttpConnection.OnTaskFinishListener() {
                    @Override
                    public void onStart() {
                        if(showIndikator){
                            adapter.showPlaceHolder(true);
                        }
                        if(nextData){
                            adapter.isLoading(true);
                        }
                    }

                    @Override
                    public void onFinished(String response, HttpConnection.Error error) {
                        if(error == null){
                            ContentJson json = new ContentJson(response);
                            if(json.getString("rc").matches("00")){
                                if(nextData){
                                    appendScreenContent(json.get("data"));
                                }else{
                                    updateScreenContent(json.get("data"));
                                }

                                // End of list is decided by page size. With length 15, a response
                                // of 15 items keeps load-more enabled, while 7 items sets EOF.
                                adapter.isEof(json.get("data").getArraySize("items")<MAX_PERPAGE_DATA);
                            }else{
                                Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            handleMessageError(error);
                        }
                        // Both loading indicators are cleared after any outcome, including a
                        // transport error or a non-"00" rc shown as a toast.
                        jobTaskContent = null;

                        adapter.isLoading(false);
                        adapter.showPlaceHolder(false);
                    }

                    @Override
                    public void onCanceled() {
                        jobTaskContent = null;
                        adapter.isLoading(false);
                        adapter.showPlaceHolder(false);
                    }
                }
        );

        jobTaskContent.execute();

    }


    @Override
    public boolean refocusFragment() {
        // Returns false when the list is already at the top or empty, so the caller handles back
        // itself. Otherwise it scrolls to the first item and consumes the back press.
        if (adapter.isFirstListPostion() || items.size() == 0){
            return false;
        }
        recyclerView.smoothScrollToPosition(0);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a pending request so its callbacks do not run after the fragment is destroyed.
        if (jobTaskContent != null) {
            jobTaskContent.cancel(true);
        }
    }
}
