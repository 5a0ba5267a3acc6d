/*
 * Base for screens held inside a container. It clears the options menu, gives helpers for screen
 * size, date padding and hiding the keyboard, and defines default hooks the container calls.
 * onBackPressed and onPopup return false so the container pops normally; subclasses return true to
 * take over. handleMessageError turns server error codes into app actions: two codes end in a
 * screen rebuild, one is ignored, and any other shows a dialog only while a user is logged in.
 */
package id.go.garledor.simp.main;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.go.garledor.simp.App;
import id.go.garledor.simp.activity.Main;
import id.go.garledor.simp.utils.General;
import id.go.garledor.simp.utils.HttpConnection;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing here means a subclass shows only the menu items it adds after calling super.
        menu.clear();
    }
    public Point getScreenSize() {
        // Needs an attached activity; returns the default display's size in pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public boolean onBackPressed(){
        return false;
    }

    public void onClickAppBar() {

    }

    public boolean onPopup() {
        return false;
    }

    public String pad_zero_date(int date){
        // Two-digit form for date parts: 7 gives "07", 12 gives "12".
        return date < 10 ? "0" + date : ""+date;
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm =(InputMethodManager)view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A view without a window token is not attached, so there is no window to hide the
        // keyboard from.
        if (view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean refocusFragment(){
        return false;
    }

    public void handleMessageError(HttpConnection.Error err) {
        // Several requests can end this way at once: the first reply's refresh detaches the others' fragments
        Main main = (Main) getActivity();
        if (main == null) return;
        // Session ended: drop local data and return to the login screen
        if (err.Code.matches("1093")) {
            App.storage.clearAllData();
            // refreshScreen picks the container by whether storage still has a current user.
            main.refreshScreen();
            return;
        }

        // With no user the screen is only rebuilt; with a user, data is cleared and the rebuild
        // runs from the dialog's callback, so the message is shown first.
        if (err.Code.matches("1091")) {
            if (App.storage.getCurrentUser() == null) {
                main.refreshScreen();
            } else {
                App.storage.clearAllData();
                General.alertOK(err.Message, getContext(), dialog -> main.refreshScreen());
            }
            return;
        }
        // Code 240 is dropped without any message.
        if (err.Code.matches("240")) {
            return;
        }

        // Other errors are shown only to a logged-in user.
        if (App.storage.getCurrentUser() == null) return;

        General.alertOK(err.Message,getContext());
    }
}
