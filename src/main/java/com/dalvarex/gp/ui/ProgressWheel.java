/*
 * onDraw paints a 270-degree arc starting at angle, but only while spinning is set, then advances
 * angle and schedules the next frame, so drawing drives its own animation loop. stopSpinning ends
 * the loop because the next onDraw returns before it schedules another frame.
 */
package com.dalvarex.gp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "loading" sign of the SDK's dialogs: an arc that turns while it spins.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFF1B7F3A);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) {
            return;
        }
        // Insetting by the stroke width keeps the whole stroke inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // The modulo keeps angle in 0..350: 350 + 10 wraps back to 0.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
