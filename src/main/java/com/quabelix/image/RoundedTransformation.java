package com.quabelix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.a.a.d.b.a.e;
import com.a.a.d.b.x;
import com.a.a.d.d.a.c;
import com.a.a.d.g;

public class RoundedTransformation implements g<Bitmap> {

    private e bitmapPool;
    private int radius;
    private int margin;

    public RoundedTransformation(e pool, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
        this.bitmapPool = pool;
    }

    /**
     * Leaves the margin transparent, with rounded corners of the given radius. A 100x100 source
     * with margin 5 fills the rect from 5,5 to 95,95.
     */
    @Override
    public x<Bitmap> a(x<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.b();
        int width = source.getWidth();
        int height = source.getHeight();

        // If the pool gives no bitmap, a fresh ARGB_8888 one of the source size is allocated.
        Bitmap output = bitmapPool.a(width, height, Bitmap.Config.ARGB_8888);
        if (output == null) output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP stretches edge pixels, so no tiling shows inside the rect.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);

        return c.a(output, bitmapPool);
    }

    /**
     * The string differs whenever radius or margin differs.
     */
    @Override
    public String a() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
