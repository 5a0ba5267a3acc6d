/*
 * Feeds a RecyclerView of card rows from a shared list of cacheData. Each entry's style picks one
 * of three row kinds: a data card bound from its ContentJson, a loader row, or a pulsing
 * placeholder. A scroll listener attached in the constructor asks the owner for more rows near the
 * end and reports moves away from and back to the top. The owner brackets each fetch with
 * isLoading or showPlaceHolder, and calls isEof once no further pages exist. The loading flag
 * these methods set is what holds back repeated load-more requests.
 */
package id.go.garledor.simp.main.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;

import java.util.ArrayList;

public class KartuPenugasanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes stored in cacheData.style; any other style, including the default 0, gets
     * the data card layout.
     */
    public static int STYLE_LOADER = 2;
    public static int STYLE_PLACEHOLDER = 3;
    /**
     * Shared with the caller by reference, so rows the adapter adds or removes also change the
     * caller's list.
     */
    private ArrayList<cacheData> mValues;
    private RecyclerView recyclerView;
    /**
     * loading blocks onLoadMore while a fetch runs; ontop starts true, so the first report after
     * construction is a move away from the top.
     */
    private boolean loading = false, ontop = true;
    /**
     * item_loader_position is the loader row's index, or -1 when none is shown; visibleThreshold
     * is how many rows before the end a load is requested.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5, item_loader_position = -1;
    private boolean eof = false;
    private OnItemWithPositionClickListener mOnItemWithPositionClickListener;
    private OnScrollingListener mOnScrollingListener;

    public KartuPenugasanAdapter(ArrayList<cacheData> items, RecyclerView recyclerView) {
        mValues = items;
        this.recyclerView = recyclerView;
        // Paging and top tracking work only if the layout manager is already a LinearLayoutManager
        // here; otherwise no listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 20 items, last visible index 15, threshold 5 gives 20 <= 15 + 5, so
                    // onLoadMore fires. It fires again on every later scroll event until loading
                    // or eof is set.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && mOnScrollingListener != null && !eof) {
                        mOnScrollingListener.onLoadMore();
                    }

                    if (mOnScrollingListener != null) {
                        // Both checks are needed, because first visible index 0 alone is also true
                        // while the top row is only partly on screen.
                        if ((linearLayoutManager.findFirstVisibleItemPosition() == 0) && (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)) {
                            // Reports only a change of state, not every scroll event.
                            if (!ontop) mOnScrollingListener.onScrollingToTop(true);
                            ontop = true;
                        } else {
                            if (ontop) mOnScrollingListener.onScrollingToTop(false);
                            ontop = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Pass true before fetching and false after. True appends a loader row at the current end and
     * records its index; false removes the row at that index. No rows may be inserted ahead of the
     * loader while it is shown. With no loader shown, false removes nothing.
     */
    public void isLoading(boolean isload) {
        loading = isload;
        if (loading) {
            // The list size before the add is the appended row's index.
            item_loader_position = mValues.size();
            mValues.add(new cacheData().setStyle(STYLE_LOADER));
            notifyDataSetChanged();
        } else {
            if (item_loader_position >= 0) {
                mValues.remove(item_loader_position);
                notifyItemRemoved(item_loader_position);
                item_loader_position = -1;
            }
        }
    }

    /**
     * Setting loading here also holds back load-more while placeholders show, and hiding them
     * clears it again. Showing starts the fade and puts five placeholder rows at the front.
     */
    public void showPlaceHolder(boolean show) {
        loading = show;
        if (show) {
            animateMe();
            for (int i = 0; i < 5; i++) {
                mValues.add(0, new cacheData().setData(null).setStyle(STYLE_PLACEHOLDER));
            }
            notifyDataSetChanged();
        } else {
            // Removes only leading placeholders, at most five; a non-placeholder first row is left
            // alone, and an empty list ends the loop early.
            for (int i = 0; i < 5; i++) {
                if (mValues.size() == 0) break;
                if (mValues.get(0).getStyle() == STYLE_PLACEHOLDER) {
                    mValues.remove(0);
                    notifyItemRemoved(0);
                }
            }
            // Stops the pulse started by animateMe.
            recyclerView.clearAnimation();
        }
    }

    public void isEof(boolean isEof) {
        eof = isEof;
    }

    /**
     * Runs the same top test as the scroll listener, on demand; it requires a LinearLayoutManager.
     */
    public boolean isFirstListPostion() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return (layoutManager.findFirstVisibleItemPosition() == 0) && (layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to type 0, the data-card type.
        return mValues.get(position) != null ? mValues.get(position).getStyle() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == STYLE_LOADER) {
            // The loader row is built in code: a full-width RelativeLayout centring a 36dp pulsing
            // indicator, with 48dp of padding below it.
            AVLoadingIndicatorView avloadingIndicatorView = new AVLoadingIndicatorView(parent.getContext());
            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            relativeLayout.setPadding(General.dpToPx(12), General.dpToPx(4), General.dpToPx(4), General.dpToPx(48));
            relativeLayout.setGravity(Gravity.CENTER);
            avloadingIndicatorView.setLayoutParams(new LinearLayout.LayoutParams(General.dpToPx(36), General.dpToPx(36)));
            avloadingIndicatorView.setIndicatorColor(ContextCompat.getColor(parent.getContext(), R.color.bg_info));
            avloadingIndicatorView.setIndicator("BallPulseSyncIndicator");
            relativeLayout.addView(avloadingIndicatorView);
            return new DataLoader(relativeLayout);
        } else if (viewType == STYLE_PLACEHOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kartu_penugasan_placeholder, parent, false);
            return new DataPlaceholder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kartu_penugasan, parent, false);
            DataItem dataItem = new DataItem(view);
            // Click handling is wired once per holder here rather than on every bind.
            setupClickableViews(dataItem);
            return dataItem;
        }
    }

    private void setupClickableViews(final RecyclerView.ViewHolder holder) {
        if (holder instanceof DataItem) {
            final DataItem dataItem = (DataItem) holder;
            // getAdapterPosition is read at click time, so the row's current index and data are
            // used even after rows were inserted or removed since binding.
            dataItem.btnDetail.setOnClickListener(v -> mOnItemWithPositionClickListener.onClick(mValues.get(dataItem.getAdapterPosition()).getData(), dataItem.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Loader and placeholder rows have fixed content and need no binding.
        if (holder instanceof DataItem) {
            ContentJson current = mValues.get(position).getData();
            DataItem dataItem = (DataItem) holder;

            dataItem.lbJenisKegiatan.setText(current.getString("nama_audit"));
            dataItem.lbNamaKegiatan.setText(current.getString("nama_kegiatan"));
            dataItem.lbNomorPenugasan.setText(current.getString("nomor_kartupenugasan"));
            dataItem.lbNomorSurat.setText(current.getString("nomor_st"));
            dataItem.lbStatus.setText(current.getString("str_status"));
            // leader_user is a nested object; when it is absent, lbKetuaTim shows "-".
            if(null != current.get("leader_user")){
                dataItem.lbKetuaTim.setText(current.get("leader_user").getString("user_name"));
            }else{
                dataItem.lbKetuaTim.setText("-");
            }
            // color_status must be a string Color.parseColor accepts, such as #RRGGBB; it tints
            // both the indicator strip and the status text.
            dataItem.vIndikator.setBackgroundColor(Color.parseColor(current.getString("color_status")));
            dataItem.lbStatus.setTextColor(Color.parseColor(current.getString("color_status")));

        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setOnItemClickListener(OnItemWithPositionClickListener listener) {
        mOnItemWithPositionClickListener = listener;
    }

    public void setOnScrollingListener(OnScrollingListener listener) {
        mOnScrollingListener = listener;
    }

    public class DataItem extends RecyclerView.ViewHolder {
        TextView lbNomorSurat, lbJenisKegiatan, lbNamaKegiatan, lbNomorPenugasan, lbStatus, lbKetuaTim;
        View vIndikator, btnDetail;

        public DataItem(View itemView) {
            super(itemView);
            lbNomorSurat = itemView.findViewById(R.id.lbNomorSurat);
            lbJenisKegiatan = itemView.findViewById(R.id.lbJenisKegiatan);
            lbNamaKegiatan = itemView.findViewById(R.id.lbNamaKegiatan);
            lbNomorPenugasan = itemView.findViewById(R.id.lbNomorPenugasan);
            lbStatus = itemView.findViewById(R.id.lbStatus);
            lbKetuaTim = itemView.findViewById(R.id.lbKetuaTim);
            vIndikator = itemView.findViewById(R.id.viewIndikator);
            btnDetail = itemView.findViewById(R.id.btnDetail);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public class DataPlaceholder extends RecyclerView.ViewHolder {
        public DataPlaceholder(View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public class DataLoader extends RecyclerView.ViewHolder {

        public DataLoader(View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Receives the tapped row's ContentJson and its adapter position at click time.
     */
    public interface OnItemWithPositionClickListener {
        void onClick(ContentJson current, int position);
    }

    /**
     * onScrollingToTop(true) comes when the top row is fully visible again, and false when it
     * leaves.
     */
    public interface OnScrollingListener {
        void onLoadMore();

        void onScrollingToTop(boolean value);
    }

    // Pulsing fade while placeholders are shown
    private void animateMe() {
        // Any running animation is cleared first. Alpha then goes from 0.3 to 1 over 1000 ms and
        // reverses, endlessly, so one full pulse takes 2 s.
        recyclerView.clearAnimation();
        AlphaAnimation anim = new AlphaAnimation(0.3f, 1);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        recyclerView.setAnimation(anim);
    }
}
