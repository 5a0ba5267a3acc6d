/*
 * Gathers stateless UI and hashing helpers: status bar and app bar styling, dp-to-pixel
 * conversion, HTML and highlighted-word spans, hex digests, and OK or OK/Cancel alert dialogs. The
 * methods share no state. SHA1 and md5 both go through the private hash, and HttpConnection
 * combines the two to build its signature header.
 */
package id.go.garledor.simp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.appbar.AppBarLayout;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.function.IntConsumer;

public class General {

    public static void changeStatusBar(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void changeStatusBarWhite(Activity activity) {
        changeStatusBar(activity, Color.WHITE);
        // Setting only this flag makes the status bar icons dark so they show on white, and it
        // replaces any other system UI flags on the decor view.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, so at density 2.0 a value of 4 dp gives 8 px; the
        // result is rounded to the nearest pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            // Padding to two hex characters per byte keeps leading zeros: a 20-byte SHA-1 digest
            // formats with "%040x", so a digest that starts with byte 0x0a still gives 40
            // characters.
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex SHA-1 of the UTF-8 text. */
    public static String SHA1(String text) {
        return hash("SHA-1", text);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        return hash("MD5", text);
    }

    public static void alertOK(String message, Context context) {
        alertOK(message, context, null);
    }

    /** onDismiss runs however the dialog is closed. */
    public static void alertOK(String message, Context context, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /** onClick gets DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static void alertOKCancel(String message, Context context, IntConsumer onClick) {
        // One listener serves both buttons. Closing the dialog without a button, as with back,
        // calls nothing.
        DialogInterface.OnClickListener listener = (dialog, which) -> onClick.accept(which);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Batal", listener)
                .show();
    }

    public static void appBarShowHideShadow(AppBarLayout appBarLayout, boolean show) {
        // Clearing the state list animator stops AppBarLayout's own elevation animation from
        // overriding the elevation set next.
        appBarLayout.setStateListAnimator(null);
        appBarLayout.setElevation(show ? dpToPx(4) : 0);
    }

    /** The words separated by spaces, each in white on the given colour. */
    public static Spannable highLightedWord(List<String> words, int color) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (String word : words) {
            // The two spaces between words stay unhighlighted. For example, ["a", "bc"] gives " a
            // bc " with spans over " a " and " bc ", and an empty list gives empty text.
            if (text.length() > 0) text.append("  ");
            int start = text.length();
            text.append(" ").append(word).append(" ");
            text.setSpan(new BackgroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.WHITE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
