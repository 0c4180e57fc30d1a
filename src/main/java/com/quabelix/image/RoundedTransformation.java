/*
 * Glide transformation that redraws a bitmap as a rounded rectangle inset by a margin. It reuses a
 * pooled bitmap of the same size when one is free. The source is painted through a clamped shader,
 * so pixels keep their original positions and nothing is drawn outside the rectangle.
 */
package com.quabelix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.Transformation;

public class RoundedTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int radius;
    private int margin;

    public RoundedTransformation(BitmapPool pool, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();

        // outWidth and outHeight are ignored, so the output always has the source's size.
        Bitmap output = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (output == null) output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 200x100 source with margin 10 and radius 20 fills the rectangle from (10,10)
        // to (190,90), with corners of radius 20.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);

        return BitmapResource.obtain(output, bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this id in cache keys, so it includes both radius and margin to keep
        // differently rounded results apart.
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
