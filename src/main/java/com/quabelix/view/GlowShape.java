package com.quabelix.view;

import android.graphics.Canvas;
import android.graphics.Color;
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

	public GlowShape(CircleProgressBar progressBar, int glowRadius, int size) {
		this.progressBar = progressBar;
		this.glowRadius = glowRadius;
		this.size = size;

		// The glow fades from black at alpha 0x3D (61 of 255, about 24%) at the centre to
		// transparent at glowRadius. CLAMP keeps the transparent end colour beyond that radius.
		gradient = new RadialGradient(this.size / 2, this.size / 2,
				glowRadius, new int[] { 0x3D000000, Color.TRANSPARENT },
				null, Shader.TileMode.CLAMP);
		paint.setShader(gradient);
	}

	@Override
	public void draw(Canvas canvas, Paint combinedPaint) {
		// Current size
		int viewWidth = progressBar.getWidth();
		int viewHeight = progressBar.getHeight();

		// The glow circle is drawn first and the solid circle is drawn over it, so only the outer
		// band stays visible. For example, size 40 and glowRadius 4 give radii 24 and 20.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2,
				size / 2 + glowRadius, paint);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2,
				size / 2, combinedPaint);
	}
}
