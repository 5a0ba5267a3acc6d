package id.go.garledor.simp.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows that it works: startProgress disables it and shows "Mohon tunggu...",
 * stopProgress gives back its text and enables it.
 */
public class ButtonProgress extends AppCompatButton {
    private CharSequence label;

    public ButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        if (label == null) label = getText();
        setText("Mohon tunggu...");
        setEnabled(false);
    }

    public void stopProgress() {
        if (label != null) setText(label);
        label = null;
        setEnabled(true);
    }
}
