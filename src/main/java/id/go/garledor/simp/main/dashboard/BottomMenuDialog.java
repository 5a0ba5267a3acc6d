/*
 * Shows a bottom sheet whose menu rows are built from a JSON string passed as the "data" argument,
 * and reports the chosen row to the parent fragment. onCreate binds the parent as the callback, so
 * the sheet must be shown from a fragment's child fragment manager, and that fragment must
 * implement OnBottomMenuSelectedCallback. onCreateView then turns each element of the "array" list
 * into one tappable row.
 */
package id.go.garledor.simp.main.dashboard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;

import java.util.concurrent.CancellationException;

public class BottomMenuDialog extends BottomSheetDialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A parent that does not implement the callback ends creation with a
            // CancellationException instead of the ClassCastException.
            callback = (OnBottomMenuSelectedCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new CancellationException("Calling fragment must implement Callback interface");
        }
    }

    private OnBottomMenuSelectedCallback callback;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup bottomMenuView = (ViewGroup) inflater.inflate(R.layout.bottom_sheet_menu, container, false);
        // Arguments must be set before the dialog is shown.
        final ContentJson result = new ContentJson(getArguments().getString("data", ""));
        // Drops any children of the inflated layout so only the generated rows remain.
        bottomMenuView.removeAllViews();
        for (final ContentJson current : result.getList("array")) {
            View view = inflater.inflate(R.layout.item_bottom_sheet_menu, bottomMenuView, false);
            TextView menuBtn = view.findViewById(R.id.btnMenu);
            menuBtn.setText(current.getString("menu"));
            menuBtn.setTag(current.getString("code"));
            menuBtn.setOnClickListener(v -> {
                // Tapping the entry marked active just closes the sheet without calling back.
                if (current.has("is_active")) {
                    if (current.getBoolean("is_active")) {
                        dismiss();
                        return;
                    }
                }
                callback.onMenuSelected(current);
                dismiss();
            });
            // color is read as an int colour value, not a resource id.
            if (current.has("color"))
                menuBtn.setTextColor(current.getInt("color"));
            if (current.has("is_active")) {
                // Active styling comes after color, so it overrides any custom colour.
                if (current.getBoolean("is_active")) {
                    menuBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
                    menuBtn.setTypeface(null, Typeface.BOLD);
                }
            }
            bottomMenuView.addView(view);
        }
        return bottomMenuView;
    }

    public interface OnBottomMenuSelectedCallback {
        void onMenuSelected(ContentJson item);
    }
}
