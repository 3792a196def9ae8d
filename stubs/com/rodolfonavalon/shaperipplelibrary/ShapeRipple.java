/*
 * Stand-in for the ripple library's view (no registry serves it): it keeps its settings and
 * draws one circle of its shape until stopped.
 */
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rodolfonavalon.shaperipplelibrary.model.Circle;

public class ShapeRipple extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Circle shape;
    private boolean randomPosition;
    private boolean randomColor;
    private float maximumRadius = 200f;
    private int duration = 1500;
    private boolean running = true;

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(80, 33, 150, 243));
    }

    public void setRippleShape(Circle shape) {
        this.shape = shape;
        invalidate();
    }

    public void setEnableRandomPosition(boolean enable) {
        randomPosition = enable;
    }

    public void setEnableRandomColor(boolean enable) {
        randomColor = enable;
        paint.setColor(enable ? Color.argb(80, 255, 152, 0) : Color.argb(80, 33, 150, 243));
        invalidate();
    }

    public float getRippleMaximumRadius() {
        return maximumRadius;
    }

    public void setRippleMaximumRadius(float radius) {
        maximumRadius = radius;
        invalidate();
    }

    public void setRippleDuration(int millis) {
        duration = millis;
    }

    public void stopRipple() {
        running = false;
        invalidate();
    }

    /**
     * setRippleDuration and setEnableRandomPosition only store their values here, and one static
     * circle is drawn, whereas the library animates expanding ripples.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running && shape != null) {
            float radius = Math.min(maximumRadius, Math.min(getWidth(), getHeight()) / 2f);
            shape.draw(canvas, getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
