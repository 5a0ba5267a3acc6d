/*
 * Feeds a RecyclerView from a caller-owned list of cacheData rows and mutates that list in place.
 * Each row's style picks a view type: a loader footer, a shimmering placeholder, or an activity
 * card bound from its ContentJson. When the RecyclerView has a LinearLayoutManager, the
 * constructor attaches a scroll listener. That listener asks for more data through onLoadMore once
 * the last visible row comes within five of the end, unless loading or eof is set, and it reports
 * each change between being at the top and scrolling away. Callers toggle isLoading or
 * showPlaceHolder around each fetch, which both inserts or removes the extra rows and gates
 * further onLoadMore calls.
 */
package id.go.garledor.simp.main.adapter;

import android.content.res.ColorStateList;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;

import java.util.ArrayList;

public class DataKegiatanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    /**
     * The caller's list itself, not a copy; rows added here for loaders and placeholders are
     * visible to the caller too.
     */
    private ArrayList<cacheData> mValues;
    private boolean loading = false;
    private OnItemWithPositionClickListener mOnItemWithPositionClickListener;
    private OnScrollingListener mOnScrollingListener;
    /**
     * Refreshed on every scroll event and used only for the load-more check.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * How many rows before the end a load is triggered.
     */
    private int visibleThreshold = 5;

    /**
     * Once set, the end of the list no longer triggers onLoadMore.
     */
    private boolean eof = false;
    /**
     * Starts true, so a list that opens at the top reports nothing until it first leaves the top.
     */
    private boolean ontop = true;

    /**
     * Index of the loader footer row, or -1 when no loader row is present.
     */
    private int item_loader_position = -1;

    public static int STYLE_LOADER = 2;
    public static int STYLE_PLACEHOLDER = 3;

    /**
     * Holds the labels of one activity card plus the container into which its progress rows are
     * inflated.
     */
    public class DataItem extends RecyclerView.ViewHolder {
        TextView lbNomorSurat, lbJenisKegiatan, lbNamaKegiatan, lbNomorPenugasan, lbStatus, lbKetuaTim;
        ViewGroup info_progress_group;

        public DataItem(View itemView) {
            super(itemView);

            lbNomorSurat = itemView.findViewById(R.id.lbNomorSurat);
            lbJenisKegiatan = itemView.findViewById(R.id.lbJenisKegiatan);
            lbNamaKegiatan = itemView.findViewById(R.id.lbNamaKegiatan);
            lbNomorPenugasan = itemView.findViewById(R.id.lbNomorPenugasan);
            lbStatus = itemView.findViewById(R.id.lbStatus);
            lbKetuaTim = itemView.findViewById(R.id.lbKetuaTim);
            info_progress_group = itemView.findViewById(R.id.info_progress_group);

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public class DataLoader extends RecyclerView.ViewHolder {
        public DataLoader(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public class DataPlaceholder extends RecyclerView.ViewHolder {
        public DataPlaceholder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public DataKegiatanAdapter(ArrayList<cacheData> items, RecyclerView recyclerView) {
        mValues = items;
        this.recyclerView = recyclerView;
        // With any other layout manager, no scroll listener is attached, so onLoadMore and
        // onScrollingToTop never fire.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();

            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // onScrolled fires repeatedly, so only the loading flag keeps it from
                    // requesting again. For example, with 20 rows and row 15 last visible, 20 <=
                    // 15 + 5 triggers a load, and the callback should then switch loading on.
                    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))
                    ) {
                        if (mOnScrollingListener != null && !eof) {
                            mOnScrollingListener.onLoadMore();
                        }
                    }

                    if (mOnScrollingListener != null) {
                        // The list counts as at the top only when row 0 is both the first visible
                        // and fully visible. Each callback fires only on the transition, not on
                        // every scroll event.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == 0 && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            if (!ontop) {
                                mOnScrollingListener.onScrollingToTop(true);
                            }
                            ontop = true;
                        } else {
                            if (ontop) {
                                mOnScrollingListener.onScrollingToTop(false);
                            }
                            ontop = false;
                        }
                    }
                }
            });
        }

    }

    public void isLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            // The loader is appended after the current rows and its index is remembered. Removal
            // later relies on that index still pointing at the loader, so no rows may be inserted
            // before it in the meantime.
            item_loader_position = mValues.size();
            mValues.add(new cacheData().setStyle(STYLE_LOADER));
            notifyDataSetChanged();
        } else if (item_loader_position >= 0) {
            mValues.remove(item_loader_position);
            notifyItemRemoved(item_loader_position);
            item_loader_position = -1;
        }
    }

    public void showPlaceHolder(boolean loading) {
        this.loading = loading;

        if (loading) {
            animateMe();
            // Five placeholder rows are put at the head of the list, ahead of any existing rows.
            for (int i = 0; i < 5; i++) {
                mValues.add(0, (new cacheData()).setData(null).setStyle(STYLE_PLACEHOLDER));
            }
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < 5; i++) {
                // Removes at most five leading placeholder rows and stops at the first row of
                // another style or at an empty list.
                if (mValues.size() != 0 && mValues.get(0).getStyle() == STYLE_PLACEHOLDER) {
                    mValues.remove(0);
                    notifyItemRemoved(0);
                } else {
                    break;
                }
            }
            // Stops the pulsing started by animateMe.
            recyclerView.clearAnimation();
        }

    }

    /**
     * Makes the whole RecyclerView pulse between 30% and full opacity. Each half lasts 1000 ms and
     * reverses endlessly, giving a 2-second cycle until showPlaceHolder(false) clears it.
     */
    private void animateMe() {
        recyclerView.clearAnimation();

        final float startingAplha = 0.3f;
        final float targetAlpha = 1f;
        final long duration = 500 * 2;
        final AlphaAnimation animation = new AlphaAnimation(startingAplha, targetAlpha);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        recyclerView.setAnimation(animation);
    }

    public void isEof(boolean eof) {
        this.eof = eof;
    }

    /**
     * Casts without checking, so this may only be called when the RecyclerView uses a
     * LinearLayoutManager.
     */
    public boolean isFirstListPostion() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        return linearLayoutManager.findFirstVisibleItemPosition() == 0 && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null row maps to view type 0, which onCreateViewHolder builds as a normal activity
        // card.
        return (mValues.get(position) != null ? mValues.get(position).getStyle() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == STYLE_LOADER) {
            // The loader row is built in code rather than inflated: a 36dp indicator centred in a
            // full-width layout with 48dp of bottom padding.
            AVLoadingIndicatorView avLoadingIndicatorView = new AVLoadingIndicatorView(parent.getContext());

            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            relativeLayout.setPadding(General.dpToPx(12), General.dpToPx(4), General.dpToPx(4), General.dpToPx(48));
            relativeLayout.setGravity(Gravity.CENTER);

            avLoadingIndicatorView.setLayoutParams(new LinearLayout.LayoutParams(General.dpToPx(36), General.dpToPx(36)));
            avLoadingIndicatorView.setIndicatorColor(ContextCompat.getColor(parent.getContext(), R.color.bg_info));
            avLoadingIndicatorView.setIndicator("BallPulseSyncIndicator");

            relativeLayout.addView(avLoadingIndicatorView);

            return new DataKegiatanAdapter.DataLoader(relativeLayout);
        } else if (viewType == STYLE_PLACEHOLDER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_kegiatan_placeholder, parent, false);
            return new DataKegiatanAdapter.DataPlaceholder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_kegiatan, parent, false);
            DataItem item = new DataKegiatanAdapter.DataItem(itemView);
            // The position is looked up when the card is clicked, so a recycled holder reports its
            // current row. A listener must be set before any card can be clicked.
            itemView.setOnClickListener(v -> mOnItemWithPositionClickListener.onClick(mValues.get(item.getAdapterPosition()).getData(), item.getAdapterPosition()));
            return item;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        if (h instanceof DataItem) {
            ContentJson data = mValues.get(position).getData();

            DataItem holder = (DataItem) h;

            holder.lbJenisKegiatan.setText(data.getString("nama_audit"));
            holder.lbNamaKegiatan.setText(data.getString("nama_kegiatan"));
            holder.lbNomorPenugasan.setText(data.getString("nomor_kartupenugasan"));
            holder.lbNomorSurat.setText(data.getString("nomor_st"));
            holder.lbStatus.setText(data.getString("str_status"));
            // "leader_user" is a nested object, and the card shows "-" when it is absent.
            if (data.get("leader_user") != null) {
                holder.lbKetuaTim.setText(data.get("leader_user").getString("user_name"));
            } else {
                holder.lbKetuaTim.setText("-");
            }
            // These defaults apply to a status that matches none of the four names below: a light
            // gray background with gray status text.
            int bgColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.bg_gray_lighter);
            int txtColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.primary);
            int statusTextColor = Color.WHITE;
            holder.lbStatus.setTextColor(Color.WHITE);
            // Each known status sets the badge tint and the accent colour used for the activity
            // type and active progress rows. Perencanaan uses warning, Pelaksanaan danger,
            // Pelaporan info and Selesai success. The whole string must match.
            if (data.getString("str_status").matches("Perencanaan")) {
                bgColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.bg_warning);
                txtColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.bg_warning);
            } else if (data.getString("str_status").matches("Pelaksanaan")) {
                bgColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.bg_danger);
                txtColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.text_danger);
            } else if (data.getString("str_status").matches("Pelaporan")) {
                bgColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.bg_info);
                txtColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.text_info);
            } else if (data.getString("str_status").matches("Selesai")) {
                bgColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.bg_success);
                txtColor = ContextCompat.getColor(holder.lbStatus.getContext(), R.color.bg_success);
            } else {
                statusTextColor = Color.GRAY;
            }
            holder.lbStatus.setBackgroundTintList(ColorStateList.valueOf(bgColor));
            holder.lbStatus.setTextColor(statusTextColor);
            holder.lbJenisKegiatan.setTextColor(txtColor);

            // Holders are recycled, so progress rows from a previously bound item are cleared
            // before this item's rows are added.
            holder.info_progress_group.removeAllViews();
            for (ContentJson info : data.getList("data_progress")) {
                View subitem = LayoutInflater.from(holder.info_progress_group.getContext()).inflate(R.layout.include_data_kegiatan_info_progress, holder.info_progress_group, false);

                TextView lbGeneralProgress = subitem.findViewById(R.id.lbGeneralProgress);
                TextView lbProgressStatus = subitem.findViewById(R.id.lbProgressStatus);

                lbGeneralProgress.setText(info.getString("progress"));
                lbProgressStatus.setText(info.getString("status"));

                // Only a progress entry that has an "is_active" key is coloured with the status
                // colours; the others keep their layout defaults.
                if (info.has("is_active")) {
                    subitem.findViewById(R.id.viewIndikator).setBackgroundColor(bgColor);
                    lbProgressStatus.setTextColor(txtColor);
                }

                holder.info_progress_group.addView(subitem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public void setOnItemClickListener(final OnItemWithPositionClickListener mItemClickListener) {
        this.mOnItemWithPositionClickListener = mItemClickListener;
    }

    public void setOnScrollingListener(final OnScrollingListener mItemClickListener) {
        this.mOnScrollingListener = mItemClickListener;
    }

    /**
     * Receives the clicked card's JSON and its adapter position.
     */
    public interface OnItemWithPositionClickListener {
        void onClick(ContentJson data, int position);
    }

    /**
     * onLoadMore asks for the next page; onScrollingToTop receives true on returning to the top
     * and false on leaving it.
     */
    public interface OnScrollingListener {
        void onLoadMore();

        void onScrollingToTop(boolean top);
    }
}
