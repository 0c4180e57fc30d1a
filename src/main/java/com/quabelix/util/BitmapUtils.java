/*
 * Bitmap helpers that rotate by an angle, undo EXIF rotation read from the file at a Uri's path,
 * and shrink and JPEG-encode a bitmap. compressBitmap keeps the last computed height in a static
 * field shared by all callers.
 */
package com.quabelix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmapByExif(Bitmap bitmap, Uri uri) throws IOException {
        ExifInterface exif = new ExifInterface(uri.getPath());
        // A missing orientation tag reads as 1, normal. Mirrored orientations and any other value
        // leave the bitmap unchanged.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }
        return bitmap;
    }

    private static int maxWidth = 800;
    private static int lastHeight;

    public static byte[] compressBitmap(Bitmap bitmap) {
        byte[] byteArray = null;

        if (bitmap != null) {
            // Scales when the pixel data is over 100 KB or the width is over 800, and always to
            // width 800 with the aspect ratio kept. Example: 1600x1200 gives ratio 0.75 and an
            // 800x600 result. A 400x300 ARGB image takes 480,000 bytes, so it is also scaled, to
            // 800x600.
            if (bitmap.getRowBytes() * bitmap.getHeight() > 100 * 1024 || bitmap.getWidth() > maxWidth) {
                float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                lastHeight = (int) (maxWidth * ratio);
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, lastHeight, false);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality, so any size reduction comes only from the
            // scaling above.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
        }

        return byteArray;
    }
}
