/*
 * A full-size layout whose translucent white overlay starts a horizontal flip animation as soon as
 * the view is inflated from XML attributes, and repeats it without end.
 */
package id.go.garledor.simp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class ViewProgress extends RelativeLayout {

    View view_1, view_2, overlay;

    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The overlay fills the parent, so the centering rule has an effect only if the overlay's
        // size changes.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, TRUE);

        overlay = new View(context);
        overlay.setBackgroundColor(Color.WHITE);
        // At 0.6 opacity the content underneath stays visible but is washed out.
        overlay.setAlpha(0.6f);
        overlay.setLayoutParams(params);
        addView(overlay);

        // X scale runs from 1 to -1 around a pivot at the right and bottom edges (1f relative to
        // self), so the overlay mirrors across its right edge while Y stays at 1.
        ScaleAnimation animation = new ScaleAnimation(1f, -1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        overlay.startAnimation(animation);
    }

    public void startProgress(){
    }

    public void stopProgress(){
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
