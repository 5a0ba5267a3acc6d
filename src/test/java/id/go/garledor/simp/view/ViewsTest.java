/*
 * Inflates the app's own layouts inside a Robolectric activity and checks the custom views in
 * them. The checks cover a menu cell that stays square, a loading overlay that starts hidden, is
 * translucent, animates and fills its parent, and a login button that swaps to a waiting state and
 * back.
 */
package id.go.garledor.simp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import id.go.garledor.simp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: the project's own views, inflated from the layouts that use them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * The activity is taken through setup so the inflater gets an AppCompat-themed context.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private View inflate(int layout) {
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    @Test
    public void menuCellIsSquare() {
        View cell = inflate(R.layout.item_home_menu);
        assertTrue(cell instanceof SquareFrameLayout);
        // Width 300 and height 50 are both EXACTLY. The cell still measures 300 by 300, so its
        // height follows its width even against an exact height spec.
        cell.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(300, cell.getMeasuredWidth());
        assertEquals(300, cell.getMeasuredHeight());
    }

    @Test
    public void loadingOverlayCoversItsScreenAndAnimates() {
        View home = inflate(R.layout.home);
        ViewProgress progress = home.findViewById(R.id.loadingIndikator);
        assertEquals(View.GONE, progress.getVisibility());
        View overlay = ((ViewGroup) progress).getChildAt(0);
        assertEquals(0.6f, overlay.getAlpha(), 0.001f);
        assertNotNull(overlay.getAnimation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, progress.getLayoutParams().height);
    }

    @Test
    public void buttonShowsProgressAndComesBack() {
        View login = inflate(R.layout.fragment_login);
        ButtonProgress button = login.findViewById(R.id.btnLogin);
        button.startProgress();
        assertFalse(button.isEnabled());
        assertEquals("Mohon tunggu...", button.getText().toString());
        // Starting twice and then stopping once must still bring back the original "Login" label
        // and the enabled state.
        button.startProgress();
        button.stopProgress();
        assertTrue(button.isEnabled());
        assertEquals("Login", button.getText().toString());
    }
}
