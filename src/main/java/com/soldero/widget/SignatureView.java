/*
 * Collects one Path from touch events and redraws it over a white fill on each invalidate; clear
 * resets the path.
 */
package com.soldero.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the passenger signs on: each finger stroke is drawn in black on white. draw(Canvas)
 * therefore gives an opaque picture that saves as PNG.
 */
public class SignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke in pixels: at density 2.75 the stroke is 11 px wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw starts from white, so cleared strokes vanish on the next frame.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the strokes from being taken over by a scrolling parent.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.moveTo(x, y);
                // A tap leaves a dot.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the stroke: the last point is the control point and the midpoint is the
                // end; for example, from (10,10) to (20,30) the curve ends at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the lift point, finishing the last half segment that the
                // midpoint curve left.
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel or extra pointers, are not consumed and leave
                // lastX and lastY unchanged.
                return false;
        }
        // Stored after every handled event, to serve as the next MOVE's control point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Wipes every stroke. */
    public void clear() {
        path.reset();
        invalidate();
    }
}
