/*
 * Shows the signed-in user's profile from the JSON cached under the "profile" storage key, then
 * refreshes that cache from the "user" endpoint and redraws. onCreateView inflates and wires the
 * view once, keeps it in the fragment field so later calls return the same view, and ends with
 * getCacheData, which chooses a quiet or a visible refresh. Every ending of fetchContent calls
 * updateScreenContent, which reads storage rather than the response, so storage is the one source
 * for the labels. Changing the activity year goes through the PengaturanTahunAnggaranButton bottom
 * sheet, which calls back onDataChange. Logout and password change leave this screen through Main
 * and the grandparent container.
 */
package id.go.garledor.simp.main.dashboard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import id.go.garledor.simp.App;
import id.go.garledor.simp.R;
import id.go.garledor.simp.activity.Main;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.utils.Connectivity;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;
import id.go.garledor.simp.utils.HttpConnection;
import id.go.garledor.simp.utils.ParameterHttpPost;
import id.go.garledor.simp.view.ButtonProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnDataChangeCallback that the year bottom sheet finds as its parent fragment, which
 * holds because the sheet is shown with getChildFragmentManager.
 */
public class Pengaturan extends BaseFragment implements PengaturanTahunAnggaranButton.OnDataChangeCallback {

    View fragment;
    TextView lbUsername, lbFullname, lbEmail, lbTahunKegiatan,lbTerdaftar, lbPermission;
    TextView lbInitial;
    View viewAvatar;
    NestedScrollView scrollProfileView;

    /**
     * Holds the current profile request so a new fetch can cancel it first; it is reset to null
     * when the request finishes or is canceled.
     */
    HttpConnection.Task jobTaskContent = null;
    /**
     * Modal, non-cancelable dialog shown only while the year change request runs.
     */
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built once and reused, so listeners and the first load run only on the first
        // call, even if the fragment's view is created again.
        if (fragment==null) {
            fragment = inflater.inflate(R.layout.pengaturan,null);
            scrollProfileView = fragment.findViewById(R.id.scrollProfile);
            lbUsername = fragment.findViewById(R.id.lbUsername);
            lbFullname = fragment.findViewById(R.id.lbFullname);
            lbEmail = fragment.findViewById(R.id.lbEmail);
            lbTahunKegiatan = fragment.findViewById(R.id.lbTahunKegiatan);
            lbTerdaftar = fragment.findViewById(R.id.lbTanggalTerdaftar);
            lbPermission = fragment.findViewById(R.id.lbPermission);

            lbInitial = fragment.findViewById(R.id.lbInitial);
            viewAvatar = fragment.findViewById(R.id.viewAvatar);

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Simpan...");
            progressDialog.setCancelable(false);

            // Logout asks for confirmation, then posts to "logout", with the clicked view cast to
            // ButtonProgress so it can show a spinner.
            fragment.findViewById(R.id.btnLogout).setOnClickListener(v -> {
                General.alertOKCancel("Keluar Aplikasi?", getContext(), i -> {
                    if(i == DialogInterface.BUTTON_POSITIVE) {
                        ButtonProgress buttonProgress = (ButtonProgress) v;

                        String param = new ParameterHttpPost().build();
                        new HttpConnection.Task( HttpConnection.METHOD_POST, "logout", param,
                            new HttpConnection.OnTaskFinishListener() {
                                @Override
                                public void onStart() {
                                    buttonProgress.startProgress();
                                }

                                @Override
                                public void onFinished(String result, HttpConnection.Error error) {
                                    // The response and any error are ignored: local data is wiped
                                    // and Main redraws whether or not the server accepted the
                                    // logout.
                                    App.storage.clearAllData();
                                    ((Main) getActivity()).refreshScreen();
                                }

                                @Override
                                public void onCanceled() {
                                    // A canceled request ends the same way, so the user is logged
                                    // out locally in either case.
                                    App.storage.clearAllData();
                                    ((Main) getActivity()).refreshScreen();
                                }
                            }
                        ).execute();
                    }
                });
            });

            fragment.findViewById(R.id.btnUbahTahunkegaitan).setOnClickListener(v -> {
                // Without a cached profile there is no year list to offer, so the button does
                // nothing.
                ContentJson contentJson = App.storage.getData("profile");
                if(contentJson == null)
                    return;

                PengaturanTahunAnggaranButton tahunAnggaranButton = new PengaturanTahunAnggaranButton();
                Bundle bundle = new Bundle();
                // The whole profile JSON goes to the sheet as a string, and the sheet reads
                // data_tahun_kegiatan and tahun_kegiatan from it.
                bundle.putString("data", contentJson.toString());
                tahunAnggaranButton.setArguments( bundle );
                tahunAnggaranButton.show(getChildFragmentManager(), tahunAnggaranButton.getTag());
            });

            // The password form is pushed into the BaseContainerFragment two parent levels up, not
            // into this fragment's direct parent.
            fragment.findViewById(R.id.btnChangePasswond).setOnClickListener(v -> {
                ((BaseContainerFragment) getParentFragment().getParentFragment()).replaceFragment(new FormChangePassword(), true);
            });
            /// Load User Profile dari local storage jika ada, lalu ambil data terbaru dari server
            getCacheData();
        }
        return fragment;
    }

    /**
     * refreshData shows "Loading..." in the name label while it fetches, and reloadData fetches
     * without changing the screen first.
     */
    private void refreshData() { fetchContent( true ); }
    private void reloadData() { fetchContent( false );}

    /**
     * With a cached profile the screen is drawn at once and then refreshed quietly. Otherwise a
     * stub profile with fullname "Unknown" is stored first, so the screen shows "Unknown", initial
     * "U" and "-" elsewhere until the visible refresh replaces it.
     */
    private void getCacheData() {
        if ( App.storage.getData("profile") != null) {
            updateScreenContent();
            reloadData();
        }
        else {
            App.storage.setDataReplace(new ContentJson().put("fullname","Unknown").toString(), "profile");
            updateScreenContent();
            refreshData();
        }
    }

    /**
     * Redraws every label from the stored profile, not from a response, so it must be called after
     * any change to storage.
     */
    private void updateScreenContent() {
        ContentJson contentJson = App.storage.getData("profile");
        if (contentJson == null)
            return;

        // textIfNull turns a missing or empty field into "-".
        lbFullname.setText( textIfNull( contentJson.getString("fullname")));
        lbUsername.setText( textIfNull( contentJson.getString("username")));
        lbEmail.setText( textIfNull( contentJson.getString("email")));
        lbTahunKegiatan.setText( textIfNull( contentJson.getString("tahun_kegiatan")));
        lbTerdaftar.setText( textIfNull( contentJson.getString("terdaftar")));

        // Permission descriptions are joined and highlighted in the text_info color by
        // General.highLightedWord, and the SPANNABLE buffer type keeps that styling.
        if (contentJson.has("permission")) {
            List<String> permList = new ArrayList<>();
            for (ContentJson perm : contentJson.getList("permission"))
                permList.add( perm.getString("description") );
            lbPermission.setText(
                    General.highLightedWord(permList,
                    getResources().getColor(R.color.text_info))
                    , TextView.BufferType.SPANNABLE
            );
        }
        else lbPermission.setText("-");
        // Initials are the first letters of the first and last words of the trimmed name, split on
        // runs of whitespace: "Jane Q Doe" gives "JD", "Unknown" gives "U", and a null or blank
        // name gives an empty label.
        String fullname = contentJson.getString("fullname");
        String[] names = (fullname == null || fullname.trim().isEmpty()) ? new String[0] : fullname.trim().split("\\s+");
        if (names.length == 0)
            lbInitial.setText( "" );
        else if (names.length == 1)
            lbInitial.setText(names[0].substring(0,1));
        else
            lbInitial.setText(names[0].substring(0,1) + names[names.length -1].substring(0,1));

        // avatar_background gives red, green and blue through positions 0, 1 and 2. When the key
        // is absent the tint falls back to gray_100.
        if (contentJson.has("avatar_background")) {
            viewAvatar.setBackgroundTintList(
                ColorStateList.valueOf(getColor(
                        contentJson.getInt("avatar_background",0), // r
                        contentJson.getInt("avatar_background",1), // g
                        contentJson.getInt("avatar_background",2)  // b
                )));
        }
        else {
            // Passing null makes the varargs array itself null, and getColor maps that to the
            // gray_100 resource color.
            viewAvatar.setBackgroundTintList(ColorStateList.valueOf(getColor(null))); // default warna
        }
    }

    /**
     * matches("") is true only for the empty string, so text made only of whitespace is returned
     * unchanged.
     */
    private String textIfNull(String text) {
        if (text == null || text.matches(""))
               return "-";
        return text;
    }

    /**
     * Expects three values in red, green, blue order, each passed to Color.rgb. A null array
     * selects the default gray.
     */
    private int getColor (int... rgb) {
        if (rgb == null)
            return getResources().getColor(R.color.gray_100);
        else
            return Color.rgb(rgb[0],rgb[1], rgb[2]);
    }

    /**
     * Cancels any running profile request before starting a new one, so only the latest response
     * writes to storage. With no connection nothing is sent and the cached screen stays as drawn.
     */
    private void fetchContent(final boolean showIndikator) {
        if (jobTaskContent!=null) {
            jobTaskContent.cancel(true);
        }

        if (!Connectivity.isConnected(App.context))
            return;

        String param = new ParameterHttpPost().build();
        jobTaskContent = new HttpConnection.Task(HttpConnection.METHOD_POST, "user", param, new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                if (showIndikator)
                    lbFullname.setText("Loading...");
            }

            @Override
            public void onFinished(String result, HttpConnection.Error errorConnection) {
                // An rc of "00" marks success, and its data object then replaces the cached
                // profile. Any other code shows the server's msg as a toast.
                if (errorConnection == null) {
                    ContentJson response = new ContentJson(result);
                    if (response.getString("rc").matches("00")) {
                        App.storage.setDataReplace(response.getString("data"), "profile");
                    }
                    else {
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    handleMessageError(errorConnection);
                }

                // Cleared before redrawing so a later fetch does not cancel a finished task. The
                // redraw also replaces the "Loading..." text.
                jobTaskContent = null;
                updateScreenContent();
            }

            @Override
            public void onCanceled() {
                // A canceled fetch still redraws from the cache, which restores the name label if
                // it showed "Loading...".
                jobTaskContent = null;
                updateScreenContent();
            }
        });
        jobTaskContent.execute();
    }

    /// re-scroll up
    /// jika sudah di posisi atas, data profile diambil ulang dari server
    @Override
    public boolean refocusFragment(){
        if (scrollProfileView.getScrollY() > 0)
            scrollProfileView.scrollTo(0,0);
        else
            refreshData();
        // Reports the refocus as handled in both branches.
        return true;
    }

    @Override
    public void onDataChange(ContentJson data) {
        // update tahun anggaran -> reload dashboard untuk request data ke server
        String param = new ParameterHttpPost()
                .val("tahun", data.getString("tahun_kegiatan"))
                .build();

        new HttpConnection.Task(HttpConnection.METHOD_POST, "changetahunkegiatan", param, new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onFinished(String result, HttpConnection.Error errorConnection) {
                progressDialog.dismiss();

                if (errorConnection == null) {
                    ContentJson response = new ContentJson(result);
                    if (response.getString("rc").matches("00")) {
                        // On success both the cached profile and the dashboard are dropped, so
                        // they are fetched again for the new year when Main redraws with
                        // refreshScreen(true).
                        App.storage.removeData("profile");
                        App.storage.removeData("dashboard");
                        ((Main) getActivity()).refreshScreen(true);
                    }
                    else {
                        // A refused change leaves the caches untouched and shows the server's msg.
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    handleMessageError(errorConnection);
                }
            }

            @Override
            public void onCanceled() {
                // A cancel only closes the dialog, and the year stays unchanged.
                progressDialog.dismiss();
            }
        }).execute();

    }
}
