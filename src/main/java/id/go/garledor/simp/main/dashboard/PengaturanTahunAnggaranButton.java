/*
 * Bottom sheet that lets the user pick an activity year from the profile JSON passed in its "data"
 * argument, then hands the choice to its parent fragment. onCreate resolves the parent as
 * OnDataChangeCallback, onCreateView fills a spinner from data_tahun_kegiatan and preselects
 * tahun_kegiatan, and OK sends the selection back before dismissing the sheet.
 */
package id.go.garledor.simp.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import id.go.garledor.simp.R;
import id.go.garledor.simp.utils.ContentJson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class PengaturanTahunAnggaranButton extends BottomSheetDialogFragment {

    /**
     * The parent fragment, cast in onCreate. For this to resolve, the sheet must be shown through
     * the parent's child fragment manager.
     */
    private PengaturanTahunAnggaranButton.OnDataChangeCallback callback;

    public interface OnDataChangeCallback {
        void onDataChange(ContentJson data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent that does not implement the interface stops creation with a
        // CancellationException that carries a message, instead of a bare ClassCastException.
        try {
            callback = (OnDataChangeCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new CancellationException("Calling fragment must implement Callback interface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_tahunkegiatan, container, false);

        ContentJson contentJson = new ContentJson( getArguments().getString("data", ""));

        // The years are copied into a List so the ArrayAdapter can show them as spinner rows.
        List<String> myStringList = new ArrayList<>();
        for (String s : contentJson.getListString("data_tahun_kegiatan"))
            myStringList.add(s);

        ArrayAdapter spTahunAdapter = new ArrayAdapter( getContext(), android.R.layout.simple_spinner_item, myStringList);
        spTahunAdapter.setDropDownViewResource(R.layout.item_spinner_text);
        Spinner spnTahun = v.findViewById(R.id.spnTahun);
        spnTahun.setAdapter(spTahunAdapter);

        // getPosition returns -1 for a year not in the list. Any exception from setSelection is
        // ignored, so the spinner keeps its first entry.
        if (contentJson.has("tahun_kegiatan")) {
            try {
                spnTahun.setSelection(spTahunAdapter.getPosition(contentJson.getString("tahun_kegiatan")));
            }
            catch (Exception e) {}
        }

        v.findViewById(R.id.btnCancel).setOnClickListener(view -> dismiss());
        v.findViewById(R.id.btnOk).setOnClickListener(view -> {
            // Only the chosen year is sent, wrapped in a new ContentJson under tahun_kegiatan,
            // which Pengaturan.onDataChange reads.
            callback.onDataChange(new ContentJson().put("tahun_kegiatan", spnTahun.getSelectedItem().toString()));
            dismiss();
        });

        return v;
    }

}
