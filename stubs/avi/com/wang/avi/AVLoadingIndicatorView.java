package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for the AVLoadingIndicatorView library, which no registry here serves: a loading
 * indicator of three dots in the indicator colour that pulse in turn. Only the members the app
 * calls.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setColor(0xff000000);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Every indicator name draws the same dots. */
    public void setIndicator(String indicatorName) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 3f;
        float radius = Math.min(step, getHeight()) / 2f;
        long phase = SystemClock.uptimeMillis() / 250 % 3;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius * (i == phase ? 1f : 0.6f), paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateDelayed(250);
    }
}
