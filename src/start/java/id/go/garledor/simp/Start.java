/*
 * Runs the whole app inside one Robolectric test method, driven from outside by the steps system
 * property. start builds the launcher activity and idles until it starts its successor. It then
 * rebuilds that successor as AppDriver's main and, for each step, calls play, then settle, then
 * show. play turns a step's verb into an action on a view that find locates by id name or text.
 * show writes a numbered PNG and prints the texts on the screen, with the activity field naming
 * the screen that play and show act on.
 */
package id.go.garledor.simp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apistub.ApiStandIn;
import id.go.garledor.simp.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric (run by the README's start command, not part of the tests):
 * launches the manifest's launcher activity, lets the splash pass, then plays the steps given in
 * -Dsteps (see README), printing the texts on the screen after each and saving it as a PNG under
 * target/screens/. It drives the app through AppDriver, as the tests do.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends AppDriver {
    private Activity activity;
    /**
     * The next screenshot number, giving 00.png, 01.png and so on in the order show runs.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        File[] old = new File("target/screens").listFiles();
        // Old screens are deleted first so that every numbered file belongs to this run.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        System.out.println("API stand-in at " + Const.HOST + " (users: demo / demo123, tamu / tamu123)");
        Intent launch = App.context.getPackageManager().getLaunchIntentForPackage(App.context.getPackageName());
        activity = (Activity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show("launch");
        // Waits at most 100 rounds of 50 ms, about five seconds of real time, for the splash to
        // start another activity. If it never does, next is null and the lookup below throws.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        activity = main = (Main) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        show("after the splash");
        // Steps are separated by semicolons, trimmed, and skipped when blank. For example,
        // -Dsteps="type inputUsername abc; tap btnLogin" plays two steps, each followed by settle
        // and a screen.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                play(step.trim());
                settle();
                show(step.trim());
            }
        }
    }

    private void play(String step) throws Exception {
        // Only the first space splits the verb from its argument, so an argument may contain
        // spaces.
        String[] words = step.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "type": {
                // The field's id name comes first and the rest, spaces included, is the text, so
                // "type inputPassword" alone clears the field.
                String[] field = arg.split(" ", 2);
                ((EditText) find(field[0])).setText(field.length > 1 ? field[1] : "");
                break;
            }
            case "tap":
                tap(find(arg));
                break;
            case "enter":
                find(arg).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;
            case "scroll": {
                RecyclerView list = (RecyclerView) find(arg);
                // Jumps to the last item first, as AppDriver.scrollToEnd does.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // then a finger's drag up, which also hides a toolbar that scrolls away, as on a phone
                long t = android.os.SystemClock.uptimeMillis();
                float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                // Ten moves of 20 px carry the finger 200 px up from the list's centre over 400
                // ms, so the list receives a drag rather than a tap.
                for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, y - 200, 0));
                break;
            }
            case "pick": {
                String[] choice = arg.split(" ", 2);
                android.widget.Spinner spinner = (android.widget.Spinner) find(choice[0]);
                for (int i = 0; i < spinner.getCount(); i++) {
                    // Selects the item whose text equals the rest of the argument. With no match
                    // the selection stays as it was, and a missing choice text throws.
                    if (spinner.getItemAtPosition(i).toString().equals(choice[1])) spinner.setSelection(i);
                }
                break;
            }
            case "swipe": {
                SwipeRefreshLayout layout = (SwipeRefreshLayout) find(arg);
                // Reads the private listener field by reflection and calls onRefresh directly,
                // skipping the pull gesture; the step throws if the class has no field of that
                // name.
                java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
                break;
            }
            case "restart":
                ApiStandIn.start();
                break;
            case "back":
                // A showing dialog takes the back press before the activity does.
                if (dialog() != null) dialog().dismiss();
                else activity.onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /**
     * The shown views with that id name, else those with exactly that text (dialogs first); of
     * these the first, or the n-th for "name#n".
     */
    private View find(String spec) {
        String name = spec.replaceAll("#\\d+$", "");
        // For example, "btnLogin#2" gives name "btnLogin" and n 2, and a spec without "#digits"
        // gives n 1.
        int n = name.equals(spec) ? 1 : Integer.parseInt(spec.substring(name.length() + 1));
        List<View> views = new ArrayList<>();
        if (dialog() != null) views.addAll(visible(dialog().getWindow().getDecorView()));
        views.addAll(visible(activity.getWindow().getDecorView()));
        // getIdentifier answers 0 for an unknown id name, which leaves found empty and falls back
        // to matching text.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        List<View> found = new ArrayList<>();
        for (View v : views) if (id != 0 && v.getId() == id) found.add(v);
        if (found.isEmpty()) {
            for (View v : views) if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) found.add(v);
        }
        // Dialog views were added first, so a match in a dialog wins over the same match behind
        // it.
        if (found.size() < n) throw new IllegalArgumentException("nothing on the screen is named " + spec);
        return found.get(n - 1);
    }

    /** The views that collect finds under root and that are in view (a WebView always). */
    private static List<View> visible(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        // getGlobalVisibleRect is false for views that are scrolled or clipped out of the window,
        // and those are dropped.
        views.removeIf(v -> !(v instanceof WebView || v.getGlobalVisibleRect(new android.graphics.Rect())));
        return views;
    }

    /** The URL the WebView loaded, and the text of that page as the stand-in serves it with the same headers. */
    private static String page(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // Sends the same extra headers that were passed with loadUrl, so the fetched page
            // matches what the WebView requested.
            shadowOf(view).getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
            java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // Tags become spaces and runs of spaces collapse, leaving the page's text after the
            // URL.
            return url + "\n" + html.replaceAll("<[^>]+>", " ").replaceAll(" +", " ").trim();
        } catch (Exception e) {
            // A failing fetch, a null error stream included, prints the URL with the exception
            // instead of aborting the run.
            return url + " (" + e + ")";
        }
    }

    private void show(String title) throws Exception {
        // drawing first also runs what moves on draw (a pager's scroll)
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View top = dialog().getWindow().getDecorView();
            // Dims the activity with translucent black, then draws the dialog centred horizontally
            // and flush with the bottom edge.
            canvas.drawColor(0x66000000);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, root.getHeight() - top.getHeight());
            top.draw(canvas);
        }
        File file = new File("target/screens/" + String.format("%02d", shot++) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\n=== " + title + " (" + activity.getClass().getSimpleName() + ") ===");
        List<View> views = visible(activity.getWindow().getDecorView());
        if (dialog() != null) {
            // A null entry separates the activity's views from the dialog's views and prints as
            // the dialog marker.
            views.add(null);
            views.addAll(visible(dialog().getWindow().getDecorView()));
        }
        for (View v : views) {
            if (v == null) System.out.println("--- dialog ---");
            else if (v instanceof WebView) System.out.println("[web page " + page((WebView) v) + "]");
            else if (v instanceof EditText) {
                EditText e = (EditText) v;
                System.out.println("[field " + e.getHint() + ": " + e.getText() + "]");
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                TextView t = (TextView) v;
                boolean button = t.isClickable() || t instanceof Checkable;
                System.out.println(button ? "[button " + t.getText() + (t.isEnabled() ? "" : " (disabled)") + "]" : t.getText());
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting stops the same toast from printing again under the next screen.
            ShadowToast.reset();
        }
        System.out.println("(screen saved as " + file + ")");
    }
}
