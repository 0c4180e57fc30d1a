package com.quabelix.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

/**
 * This class is used to provide the gradient for the Shape. 
 */
class GlowShape extends OvalShape {

	final CircleProgressBar progressBar;

	private Paint paint = new Paint();
	private int glowRadius;
	private int size;

	private RadialGradient gradient;
	private final Matrix gradientPosition = new Matrix();

	public GlowShape(CircleProgressBar progressBar, int glowRadius, int size) {
		this.progressBar = progressBar;
		this.glowRadius = glowRadius;
		this.size = size;

		// The glow is black at alpha 0x3D (61 of 255, about 24%) out to the circle's edge at
		// size / 2, then fades to transparent at size / 2 + glowRadius, across the band that stays
		// visible around the circle. CLAMP keeps the end colours beyond those radii.
		gradient = new RadialGradient(this.size / 2, this.size / 2,
				this.size / 2 + glowRadius, new int[] { 0x3D000000, Color.TRANSPARENT },
				new float[] { (float) this.size / (this.size + 2 * glowRadius), 1f }, Shader.TileMode.CLAMP);
		paint.setShader(gradient);
	}

	@Override
	public void draw(Canvas canvas, Paint combinedPaint) {
		// Current size
		int viewWidth = progressBar.getWidth();
		int viewHeight = progressBar.getHeight();
		// The gradient is centred at size / 2; it is moved to the centre of the view.
		gradientPosition.setTranslate((viewWidth - size) / 2, (viewHeight - size) / 2);
		gradient.setLocalMatrix(gradientPosition);

		// The glow circle is drawn first and the solid circle is drawn over it, so only the outer
		// band stays visible. For example, size 40 and glowRadius 4 give radii 24 and 20.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2,
				size / 2 + glowRadius, paint);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2,
				size / 2, combinedPaint);
	}
}
