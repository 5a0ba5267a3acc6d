/*
 * Hosts one top-level container fragment in R.id.maincontent: the login container when storage has
 * no current user, and the dashboard container otherwise. Other screens call refreshScreen after
 * the session changes. showFragment then swaps the container, but keeps the current one when its
 * tag is the same, unless forced. A back press goes first to the container's top child, then pops
 * the child stack. Only after that does it exit, which on the dashboard needs a second press
 * within two seconds.
 */
package id.go.garledor.simp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import id.go.garledor.simp.App;
import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.MainDashboard;
import id.go.garledor.simp.main.MainLogin;
import id.go.garledor.simp.utils.General;

public class Main extends AppCompatActivity {
    /**
     * The container shown now; null until the first showFragment runs, and after the activity is
     * recreated until it is found again.
     */
    private BaseContainerFragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        General.changeStatusBarWhite(this);
        setContentView(R.layout.activity_main);

        refreshScreen();
    }

    /**
     * On the login screen the flag is set so one unconsumed back press exits; on the dashboard the
     * two-press confirmation applies.
     */
    public void refreshScreen(boolean force) {
        if (App.storage.getCurrentUser() == null) {
            showFragment(new MainLogin(), "fg_parent_login", force);
            requestExitBackPressed = true;

        } else {
            showFragment(new MainDashboard(), "fg_parent_dashboard", force);
            requestExitBackPressed = false;

        }
    }

    public void refreshScreen() {
        refreshScreen(false);
    }


    private void showFragment(BaseContainerFragment fragment, String tag, boolean force) {
        // After a recreation the restored fragment is the current one
        if (currentFragment == null) currentFragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentById(R.id.maincontent);
        if(currentFragment !=null){
            // matches compares the whole tag, so an identical tag means the right container is
            // already in place and is kept unless force asks for a fresh one.
            if(currentFragment.getTag().matches(tag) && !force ) return;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(currentFragment);
            ft.commit();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.maincontent, fragment, tag);
        ft.commit();
        // Tracked here because fragment commits are asynchronous and the fragment manager may not
        // list the new container yet.
        currentFragment = fragment;
    }

    /**
     * True means the next unconsumed back press finishes the activity; it is set by a first press
     * and cleared 2000 ms later.
     */
    boolean requestExitBackPressed = false;
    @Override
    public void onBackPressed() {
        // A child that consumes the press, or a successful pop of the child stack, stops here
        // before any exit logic.
        if(currentFragment.onBackPressed()) return;
        if(currentFragment.popFragment()) return;

        if (requestExitBackPressed) {
            super.onBackPressed(); // finish activity
        }else{
            requestExitBackPressed = true;
            Toast.makeText(this,"Tekan sekali lagi untuk keluar",Toast.LENGTH_SHORT).show();
            // Resets the flag after two seconds, so a later single press asks for confirmation
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestExitBackPressed =false;
                }
            }, 2000);
        }
    }

}
