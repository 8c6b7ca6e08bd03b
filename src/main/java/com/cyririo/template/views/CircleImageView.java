/*
 * Draws the normal ImageView content clipped to a circle centred in the view, then strokes a ring
 * borderWidth wide on top. Border changes call invalidate, so onDraw works out the circle again
 * from the current size.
 */
package com.cyririo.template.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to a circle inside a border ring.
 */
public class CircleImageView extends ImageView {
    /**
     * Reused across draws and reset before each use.
     */
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At 0 no ring is drawn and the image uses the full radius.
     */
    private int borderWidth = 0;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-side, so a 100x60 view gives radius 30 centred at (50,30).
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        // the image fills the circle inside the border
        clipPath.reset();
        // Clamped at 0, so a border wider than the radius gives an empty clip instead of a
        // negative circle.
        clipPath.addCircle(cx, cy, Math.max(radius - borderWidth, 0), Path.Direction.CW);
        // save and restore limit the clip to the image, so the ring drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so radius minus half the width puts the ring's
            // outer edge at radius. With radius 30 and width 4, the circle is drawn at 28 and
            // covers 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
