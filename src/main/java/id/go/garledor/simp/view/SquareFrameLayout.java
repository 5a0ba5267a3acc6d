/*
 * A FrameLayout that ignores the height spec it is given and measures itself and its children
 * against the width spec in both directions.
 */
package id.go.garledor.simp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context){
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    // Height follows the width spec so the layout stays square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any height constraint from the parent, even an exact one, is dropped here.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
