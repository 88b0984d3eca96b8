/*
 * A SeekBar that draws small white squares over itself at fractional positions given through
 * setDots. Each onDraw draws the normal seek bar first, then one 10-pixel square per stored
 * position, centred vertically in the view.
 */
package com.melsadex.join.homed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HProgressBar extends SeekBar {
    private Paint dotPaint;
    /**
     * Null until setDots is called. Each entry is a fraction of the view width: 0.5 on a
     * 400px-wide bar draws a square from x 200 to 210.
     */
    private float[] dotPositions = null;

    public HProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public HProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public HProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        dotPaint = new Paint();
        dotPaint.setColor(0xffffffff);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth(), h = getHeight();
        if (null != dotPositions) {
            for (int i = 0; i < dotPositions.length; ++i)
                canvas.drawRect(new Rect((int) (w * dotPositions[i]), h / 2 - 5, (int) (w * dotPositions[i] + 10), h / 2 + 5), dotPaint);
        }
    }

    /**
     * Copies the values so later changes to the caller's array do not move the dots. positions
     * must not be null. No redraw is requested here, so the new dots appear on the next
     * invalidation.
     */
    public void setDots(float[] positions) {
        dotPositions = new float[positions.length];
        for (int i = 0; i < positions.length; ++i)
            dotPositions[i] = positions[i];
    }
}
