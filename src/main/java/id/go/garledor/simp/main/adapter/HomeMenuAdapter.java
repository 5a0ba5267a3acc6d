/*
 * Feeds a RecyclerView home menu from a list of cacheData entries, each holding a style number and
 * a ContentJson payload. getItemViewType returns the entry's style, onCreateViewHolder turns that
 * into one of three layouts, and onBindViewHolder copies payload fields into the holder's views.
 * Click listeners are attached once when a holder is created and look up the entry by the holder's
 * adapter position at click time. Two optional callbacks can be set independently, and a click
 * calls whichever are set, the plain one before the positional one.
 */
package id.go.garledor.simp.main.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;

import java.util.ArrayList;

public class HomeMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type numbers compared with cacheData.getStyle(); only STYLE_HEADER_1 and STYLE_HEADER_2
     * have branches of their own in onCreateViewHolder, so STYLE_HEADER and STYLE_ITEM both get
     * the plain item layout.
     */
    public static int STYLE_HEADER = 9;
    public static int STYLE_HEADER_1 = 10;
    public static int STYLE_HEADER_2 = 11;
    public static int STYLE_ITEM = 91;

    /**
     * The caller's list itself is kept, so later changes the caller makes to it show up after the
     * adapter is notified.
     */
    private ArrayList<cacheData> mValues;
    private OnItemClickListener mOnItemClickListener;
    private OnItemWithPositionClickListener mOnItemWithPositionClickListener;

    public HomeMenuAdapter(ArrayList<cacheData> values) {
        mValues = values;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields 0, which matches no style constant and so is given the plain item
        // layout.
        return mValues.get(position) != null ? mValues.get(position).getStyle() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than the two header numbers, including STYLE_HEADER, STYLE_ITEM
        // and 0, falls to the last branch.
        if (viewType == STYLE_HEADER_1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_menu_header_1, parent, false);

            MenuHeader_1 header = new MenuHeader_1(v);

            setupClickableViews(header);

            return header;
        } else if (viewType == STYLE_HEADER_2) {
            // The second header gets no click handling, so it has no setupClickableViews call.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_menu_header_2, parent, false);
            return new MenuHeader_2(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_menu, parent, false);

            MenuItem item = new MenuItem(v);

            setupClickableViews(item);

            return item;
        }
    }

    /**
     * Listeners are set once per created holder instead of in onBindViewHolder, so a recycled
     * holder never collects extra listeners; because the holder moves between rows, the entry is
     * looked up from its position at click time.
     */
    private void setupClickableViews(RecyclerView.ViewHolder holder) {
        if (holder instanceof MenuItem) {
            MenuItem item = (MenuItem) holder;

            item.button.setOnClickListener((view -> {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition gives the holder's current row, so the click reports the
                    // entry now shown there rather than the one it was first bound to.
                    mOnItemClickListener.onClickMenu(mValues.get(item.getAdapterPosition()).getData());
                }

                if (mOnItemWithPositionClickListener != null) {
                    mOnItemWithPositionClickListener.onClick(mValues.get(item.getAdapterPosition()).getData(), item.getAdapterPosition());
                }
            }));
        }

        if (holder instanceof MenuHeader_1) {
            MenuHeader_1 item = (MenuHeader_1) holder;

            item.button.setOnClickListener((view -> {
                if (mOnItemClickListener != null) {
                    // The first header reports through onClickHeader_1 instead of onClickMenu,
                    // while the positional listener gets the same onClick call for headers and
                    // items.
                    mOnItemClickListener.onClickHeader_1(mValues.get(item.getAdapterPosition()).getData());
                }

                if (mOnItemWithPositionClickListener != null) {
                    mOnItemWithPositionClickListener.onClick(mValues.get(item.getAdapterPosition()).getData(), item.getAdapterPosition());
                }
            }));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branches test the holder class rather than the view type, and each holder class matches
        // exactly one block.
        if (holder instanceof MenuHeader_1) {
            ContentJson data = mValues.get(position).getData();
            MenuHeader_1 header = (MenuHeader_1) holder;

            // Each label is set from the payload string stored under a fixed key: menu, kegiatan,
            // perencanaan, pelaksanaan, pelaporan and selesai.
            header.lbNamaKegiatan.setText(data.getString("menu"));
            header.lbJumlahKegiatan.setText(data.getString("kegiatan"));
            header.lbJumlahPerencanaan.setText(data.getString("perencanaan"));
            header.lbJumlahPelaksaan.setText(data.getString("pelaksanaan"));
            header.lbJumlahPelaporan.setText(data.getString("pelaporan"));
            header.lbJumlahSelesai.setText(data.getString("selesai"));
        }

        if (holder instanceof MenuHeader_2) {
            ContentJson data = mValues.get(position).getData();
            MenuHeader_2 header = (MenuHeader_2) holder;

            header.lbJumlahBerlangsung.setText(data.getString("berlangsung"));
            header.lbJumlahSelesai.setText(data.getString("selesai"));
            header.lbJumlahTotal.setText(data.getString("total"));
        }


        if (holder instanceof MenuItem) {
            ContentJson data = mValues.get(position).getData();
            MenuItem item = (MenuItem) holder;

            // The icon value is passed to setImageResource, so the payload must store a drawable
            // resource id as an int.
            item.iv.setImageResource(data.getInt("icon"));

            // Visibility is reset first because a recycled holder may still be GONE from an
            // earlier entry whose jumlah was 0.
            item.lbJumlahBerlangsung.setVisibility(View.VISIBLE);

            if (data.getInt("jumlah") == 0) {
                item.lbJumlahBerlangsung.setVisibility(View.GONE);
            } else {
                // The badge shows jumlah as text and is tinted with the color string through
                // Color.parseColor, which accepts forms such as #RRGGBB; jumlah 3 with #FF0000
                // gives a red badge reading 3.
                item.lbJumlahBerlangsung.setText(data.getString("jumlah"));
                item.lbJumlahBerlangsung.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(data.getString("color"))));
            }


        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Overloaded setters: the argument's type picks which of the two listener slots is filled, and
     * each slot holds one listener that the next call replaces.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListener(final OnItemWithPositionClickListener mItemClickListener) {
        this.mOnItemWithPositionClickListener = mItemClickListener;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    /**
     * Implementers handle both kinds of click: onClickMenu for item rows and onClickHeader_1 for
     * the first header's button.
     */
    public interface OnItemClickListener {
        void onClickMenu(ContentJson data);

        void onClickHeader_1(ContentJson data);

    }

    public interface OnItemWithPositionClickListener {
        void onClick(ContentJson data, int position);
    }

    /**
     * Looks up the icon, button and count badge once from item_home_menu; the outer adapter reads
     * these private fields directly.
     */
    public class MenuItem extends RecyclerView.ViewHolder {
        private ImageView iv;
        private View button;
        private TextView lbJumlahBerlangsung;

        public MenuItem(View v) {
            super(v);

            iv = v.findViewById(R.id.imageMenu);
            button = v.findViewById(R.id.buttonMenu);
            lbJumlahBerlangsung = v.findViewById(R.id.lbJumlahBerlangsung);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public class MenuHeader_2 extends RecyclerView.ViewHolder {

        private TextView lbJumlahBerlangsung;
        private TextView lbJumlahSelesai;
        private TextView lbJumlahTotal;

        public MenuHeader_2(View v) {
            super(v);

            lbJumlahBerlangsung = v.findViewById(R.id.lbJumlahBerlangsung);
            lbJumlahSelesai = v.findViewById(R.id.lbJumlahSelesai);
            lbJumlahTotal = v.findViewById(R.id.lbJumlahTotal);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Uses the same buttonMenu id as MenuItem for its clickable area, which setupClickableViews
     * routes to onClickHeader_1.
     */
    public class MenuHeader_1 extends RecyclerView.ViewHolder {

        private TextView lbNamaKegiatan;
        private TextView lbJumlahKegiatan;
        private TextView lbJumlahPerencanaan;
        private TextView lbJumlahPelaksaan;
        private TextView lbJumlahPelaporan;
        private TextView lbJumlahSelesai;

        private View button;

        public MenuHeader_1(View v) {
            super(v);

            lbJumlahKegiatan = v.findViewById(R.id.lbJumlahKegiatan);
            lbJumlahPerencanaan = v.findViewById(R.id.lbJumlahPerencanaan);
            lbJumlahPelaksaan = v.findViewById(R.id.lbJumlahPelaksanaan);
            lbJumlahPelaporan = v.findViewById(R.id.lbJumlahPelaporan);
            lbJumlahSelesai = v.findViewById(R.id.lbJumlahSelesai);
            lbNamaKegiatan = v.findViewById(R.id.lbNamaKegiatan);
            button = v.findViewById(R.id.buttonMenu);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
