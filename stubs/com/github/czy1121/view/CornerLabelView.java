/*
 * Stand-in for the corner-label library's view (no registry serves it): a triangle in the top or
 * bottom corner, filled with the given colour.
 */
package com.github.czy1121.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CornerLabelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isTop = true;

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerLabelView top() {
        isTop = true;
        invalidate();
        return this;
    }

    public CornerLabelView bottom() {
        isTop = false;
        invalidate();
        return this;
    }

    public boolean isTop() {
        return isTop;
    }

    public int getFillColor() {
        return paint.getColor();
    }

    public CornerLabelView setFillColor(int color) {
        paint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * This draws only the filled triangle, whereas the library's view also draws label text, which
     * this stub gives no way to set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        Path path = new Path();
        path.moveTo(w, isTop ? 0 : h);
        path.lineTo(0, isTop ? 0 : h);
        path.lineTo(w, isTop ? h : 0);
        path.close();
        canvas.drawPath(path, paint);
    }
}
