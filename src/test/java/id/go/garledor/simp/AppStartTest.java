/*
 * Checks app start-up under Robolectric. The splash screen shows its version label and, after a
 * delay, hands over to Main. Main then shows Login when storage holds no user, and the dashboard
 * when it holds one. Each test builds its activity through setup(), so create, start and resume
 * have run before the asserts. The back key behaves differently on the two Main screens: one press
 * leaves Login, while the dashboard needs two.
 */
package id.go.garledor.simp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import id.go.garledor.simp.activity.Flashscreen;
import id.go.garledor.simp.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1 and J2: the splash, then Main with Login or the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsVersionThenOpensMain() throws Exception {
        Flashscreen splash = Robolectric.buildActivity(Flashscreen.class).setup().get();
        assertEquals("Mobile App v.1.0 - Build 1", ((TextView) splash.findViewById(R.id.lbVersion)).getText().toString());
        // Right after setup nothing has been started yet, so the move to Main does not happen
        // during creation.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Intent next = null;
        // Polls up to 100 times at 50 ms each, about five seconds of real time, and idles the main
        // looper every round so a posted start can run. The loop stops as soon as an intent
        // appears.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainShowsLoginWithoutUserAndBackExits() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fg_parent_login"));
        assertTrue(main.findViewById(R.id.btnLogin).isShown());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainShowsDashboardForStoredUserAndBackTwiceExits() {
        // offline: the dashboard's pages fetch nothing
        shadowOf((ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The user is stored before Main is built, because the first screen is chosen while Main
        // is created.
        App.storage.setCurrentUser("{\"userid\":\"demo\",\"session\":\"0123456789abcdef0123456789abcdef\"}");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idles the looper so the fragment transaction that adds the dashboard is carried out
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fg_parent_dashboard"));
        assertTrue(main.findViewById(R.id.tab_dashboard).isShown());

        // The first back press only warns with a toast and keeps the activity; the second one
        // finishes it.
        main.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
