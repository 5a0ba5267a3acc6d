/*
 * Serves as the base class for Robolectric UI tests, where the @Before method runs
 * ApiStandIn.start for each test. launch or login builds Main, and settle then runs its work until
 * it comes to rest. The helpers find views through onScreen, which uses collect to walk only shown
 * views, a dialog's first, and they act through type and tap, with every tap followed by settle.
 * view, all, text and list read main, so launch or login must run before them.
 */
package id.go.garledor.simp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiStandIn;
import id.go.garledor.simp.activity.Main;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Drives Main as a user would, against the API stand-in, started anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected Main main;
    protected ActivityController<Main> controller;

    @Before
    public void startApi() throws Exception {
        ApiStandIn.start();
    }

    protected Main launch() throws InterruptedException {
        // setup takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        settle();
        return main;
    }

    protected Main login(String userid, String password) throws InterruptedException {
        launch();
        type(R.id.inputUsername, userid);
        type(R.id.inputPassword, password);
        tap(view(R.id.btnLogin));
        return main;
    }

    protected static void offline() {
        // With no active network, Connectivity.isConnected answers false for the rest of the test.
        shadowOf((ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until no request is under way, drawing so that pagers finish scrolling. */
    protected void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each round advances the looper clock by 100 ms and sleeps 10 ms of real time so worker
        // threads can progress. Three quiet rounds in a row end the loop, so a task whose result
        // starts another task is still waited for, and at most 500 rounds run.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // AsyncTask's default serial executor hands its work to THREAD_POOL_EXECUTOR, so this
            // active count covers both executors.
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
        }
        if (main != null) {
            View root = main.getWindow().getDecorView();
            // Drawing into a throwaway bitmap runs draw-time work such as a pager's scroll, and
            // idling then runs whatever that posted.
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so showing is checked as well.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The views on screen, a showing dialog's first; of a pager only the page in view. */
    protected List<View> onScreen() {
        List<View> views = new ArrayList<>();
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), views);
        collect(main.getWindow().getDecorView(), views);
        return views;
    }

    protected static void collect(View view, List<View> views) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Keeps only the page within half a width of the scroll position. For example,
                // width 360 and scrollX 360 skip the child at left 0 (distance 360) and keep the
                // one at left 360.
                if (view instanceof ViewPager && Math.abs(child.getLeft() - view.getScrollX()) >= view.getWidth() / 2) continue;
                collect(child, views);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        for (View v : onScreen()) if (v.getId() == id) return (T) v;
        return null;
    }

    protected List<TextView> all(int id) {
        List<TextView> found = new ArrayList<>();
        // Every view with that id must be a TextView, since any other kind throws
        // ClassCastException.
        for (View v : onScreen()) if (v.getId() == id) found.add((TextView) v);
        return found;
    }

    protected TextView text(String text) {
        for (View v : onScreen()) if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        return null;
    }

    protected RecyclerView list() {
        return view(R.id.listContent);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the view, or the clickable view that holds it; like a touch, leaves a disabled view alone. */
    protected void tap(View view) throws InterruptedException {
        assertNotNull(view);
        // Climbs to the nearest clickable ancestor, or to the root if none is clickable; settle
        // runs even when nothing is clicked.
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v.isEnabled()) v.performClick();
        settle();
    }

    /** Scrolls the list to its end, which asks for the next page. */
    protected void scrollToEnd(RecyclerView list) throws InterruptedException {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }
}
