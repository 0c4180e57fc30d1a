/*
 * The constructor sizes everything from screen density and puts the glowing white circle in the
 * background. onDraw paints a 270-degree arc over it and, while the view is visible, advances the
 * start angle and schedules the next frame. Drawing therefore drives the spin itself, and it stops
 * once the view is hidden.
 */
package com.quabelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quabelix.R;

/**
 * Round progress view: a white circle with a soft glow (GlowShape) and a turning green arc drawn
 * while it is visible.
 */
public class CircleProgressBar extends ImageView {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int size;
    private float angle;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 40 dp in pixels; at density 2 this is 80 px, which gives a 7 px glow and a 6 px arc
        // stroke.
        size = (int) (40 * density);
        ShapeDrawable circle = new ShapeDrawable(new GlowShape(this, (int) (3.5f * density), size));
        circle.getPaint().setColor(Color.WHITE);
        setBackgroundDrawable(circle);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(getResources().getColor(R.color.primary_green));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a third of size, so 80 px gives about 26.7 px, centred in whatever size
        // the view is laid out at.
        float radius = size / 3f;
        arcBounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(arcBounds, angle, 270, false, arcPaint);
        if (getVisibility() == VISIBLE) {
            // Example: 10 degrees per frame, so 36 frames make one turn, and the modulo keeps the
            // angle between 0 and 350.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
