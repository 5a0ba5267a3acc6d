/*
 * Shows a paged list of message cards, each a cacheData entry with a style and a ContentJson
 * payload, in a RecyclerView passed in at construction. When that RecyclerView uses a
 * LinearLayoutManager, the constructor adds a scroll listener that asks OnScrollingListener for
 * the next page as the user nears the end, and reports changes in whether the list is at its very
 * top. The caller wraps each page load in isLoading(true) and isLoading(false), which add and
 * remove a spinner row, and calls isEof(true) to stop further requests. Card rows get text,
 * background color and menu-button visibility at bind time.
 */
package id.go.garledor.simp.main.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;

import java.util.ArrayList;

public class InstruksiInformasiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * STYLE_INTRUKSI shares the value 0 with the type getItemViewType returns for a null entry;
     * every type other than STYLE_LOADER gets the card layout.
     */
    public static int STYLE_INTRUKSI = 0;
    public static int STYLE_INFORMASI = 1;
    public static int STYLE_LOADER = 2;

    private ArrayList<cacheData> mValues;
    private OnItemClickListener mOnItemClickListener;
    private OnItemWithPositionClickListener mOnItemWithPositionClickListener;
    private OnScrollingListener mOnScrollingListener;

    /**
     * Kept for isFirstListPostion, which casts its layout manager to LinearLayoutManager, so that
     * method throws ClassCastException with any other manager.
     */
    private RecyclerView recyclerView;

    private boolean loading = false;
    /**
     * Rows of margin before the end that trigger onLoadMore: with 20 items, last visible 15 gives
     * 20 <= 20 and fires, while last visible 14 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean eof = false;
    /**
     * Starts true, so scroll events while already at the top report nothing; only changes between
     * top and not-top are reported.
     */
    private boolean ontop = true;
    /**
     * Index of the spinner row in mValues, or -1 when no spinner is shown.
     */
    private int item_loader_position = -1;

    public InstruksiInformasiAdapter(ArrayList<cacheData> values, RecyclerView r) {
        mValues = values;
        recyclerView = r;

        // With any other layout manager no scroll listener is added, so onLoadMore and
        // onScrollingToTop are never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // onScrolled fires many times per gesture, and only loading stops the repeats,
                    // so each event near the end calls onLoadMore again until the caller sets
                    // isLoading(true).
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) &&
                            mOnScrollingListener != null && !eof) {
                        mOnScrollingListener.onLoadMore();
                    }

                    if(mOnScrollingListener != null){
                        // The top means row 0 is both the first visible and fully visible; a
                        // partly scrolled first row counts as not at the top.
                        if(linearLayoutManager.findFirstVisibleItemPosition() == 0 && linearLayoutManager.findFirstCompletelyVisibleItemPosition()==0){
                            if(!ontop){
                                mOnScrollingListener.onScrollingToTop(true);
                            }

                            ontop = true;
                        }else{
                            if(ontop){
                                mOnScrollingListener.onScrollingToTop(false);
                            }

                            ontop = false;
                        }
                    }
                }

            });
        }
    }

    public void isLoading(boolean set){
        loading = set;

        if(set){
            // The spinner goes at the end, so its index is the current size: with 10 rows it
            // becomes row 10.
            item_loader_position = mValues.size();
            mValues.add(new cacheData().setStyle(STYLE_LOADER));

            notifyDataSetChanged();
        }else if(item_loader_position >= 0){
            mValues.remove(item_loader_position);

            notifyItemRemoved(item_loader_position);
            // Resetting to -1 makes a repeated isLoading(false) do nothing instead of removing a
            // data row.
            item_loader_position = -1;
        }
    }

    /**
     * While true, the scroll listener stops calling onLoadMore; setting it back to false allows
     * requests again.
     */
    public void isEof(boolean set){
        eof = set;
    }

    public boolean isFirstListPostion(){
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        // Same top-of-list test as the scroll listener uses.
        return (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findFirstCompletelyVisibleItemPosition()==0);
    }

    @Override
    public int getItemViewType(int position) {
        return mValues.get(position) != null ? mValues.get(position).getStyle() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The spinner row is built in code: an AVLoadingIndicatorView 36dp square, centered in a
        // full-width RelativeLayout with 48dp bottom padding.
        if(viewType == STYLE_LOADER){
            AVLoadingIndicatorView loader = new AVLoadingIndicatorView(parent.getContext());

            RelativeLayout container = new RelativeLayout(parent.getContext());

            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.setPadding(General.dpToPx(12), General.dpToPx(4), General.dpToPx(4), General.dpToPx(48));
            container.setGravity(Gravity.CENTER);
            loader.setLayoutParams(new LinearLayout.LayoutParams(General.dpToPx(36), General.dpToPx(36)));
            loader.setIndicatorColor(ContextCompat.getColor(parent.getContext(), R.color.bg_info));
            loader.setIndicator("BallPulseSyncIndicator");

            container.addView(loader);

            return new DataLoader(container);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intruksi_informasi, parent, false);

        DataItem item = new DataItem(v);

        // The listener is attached once per created holder, so recycling never adds listeners, and
        // the entry is looked up by position at click time.
        setupClickableViews(item);

        return item;

    }

    private void setupClickableViews(RecyclerView.ViewHolder holder) {
        if (holder instanceof DataItem) {
            DataItem item = (DataItem) holder;

            // Both callbacks receive the payload of the entry at the holder's current adapter
            // position.
            item.btnMoreMenu.setOnClickListener((view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(mValues.get(item.getAdapterPosition()).getData());
                }

                if (mOnItemWithPositionClickListener != null) {
                    mOnItemWithPositionClickListener.onClick(mValues.get(item.getAdapterPosition()).getData(), item.getAdapterPosition());
                }

            }));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DataItem) {
            ContentJson data = mValues.get(position).getData();
            DataItem item = (DataItem) holder;

            item.lbDateTime.setText(data.getString("date_created"));
            item.lbAutor.setText("Oleh: "+data.getString("author"));
            item.lbPesan.setText(data.getString("content"));
            item.lbNamaKegiatan.setText(data.getString("kartu_penugasan"));

            // Hidden first and shown only for editable or removable entries, so a recycled holder
            // never keeps the button from an earlier entry.
            item.btnMoreMenu.setVisibility(View.GONE);
            // STYLE_INFORMASI cards get bg_earth_lighter; every other style, STYLE_INTRUKSI
            // included, gets bg_info_light.
            if (mValues.get(position).getStyle() == STYLE_INFORMASI) {
                item.card.setCardBackgroundColor(ContextCompat.getColor(item.card.getContext(), R.color.bg_earth_lighter));
            } else {
                item.card.setCardBackgroundColor(ContextCompat.getColor(item.card.getContext(), R.color.bg_info_light));
            }

            if (mValues.get(position).getEditable() || mValues.get(position).getRemoveable()) {
                item.btnMoreMenu.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListener(final OnItemWithPositionClickListener mItemClickListener) {
        this.mOnItemWithPositionClickListener = mItemClickListener;
    }

    public void setOnScrollingListener(final OnScrollingListener mItemClickListener) {
        this.mOnScrollingListener = mItemClickListener;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    public interface OnItemClickListener {
        void onClick(ContentJson data);
    }

    public interface OnItemWithPositionClickListener {
        void onClick(ContentJson data, int position);
    }

    /**
     * onScrollingToTop is called only when the top state changes; onLoadMore is called for each
     * qualifying scroll event while not loading and not at end of data.
     */
    public interface OnScrollingListener{
        void onScrollingToTop(boolean onTop);
        void onLoadMore();
    }

    /**
     * Holds no views of its own; its spinner container is built in onCreateViewHolder and nothing
     * is bound to it.
     */
    public class DataLoader extends RecyclerView.ViewHolder {

        public DataLoader(View v) {
            super(v);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public class DataItem extends RecyclerView.ViewHolder {


        private TextView lbNamaKegiatan;
        private TextView lbDateTime;
        private TextView lbAutor;
        private TextView lbPesan;

        private CardView card;

        private View btnMoreMenu;

        /**
         * Looks up the labels, card and menu button once from item_intruksi_informasi;
         * onBindViewHolder and setupClickableViews read these fields directly.
         */
        public DataItem(View v) {
            super(v);

            lbAutor = v.findViewById(R.id.lbAuthor);
            lbDateTime = v.findViewById(R.id.lbDateTime);
            lbPesan = v.findViewById(R.id.lbPesan);
            lbNamaKegiatan = v.findViewById(R.id.lbNamaKegiatan);
            card = v.findViewById(R.id.card);
            btnMoreMenu = v.findViewById(R.id.btnMore);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
