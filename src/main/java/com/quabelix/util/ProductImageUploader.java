/*
 * Uploads product photos as Parse files on a background thread, puts each into the matching photo
 * slot of the product, saves it, then calls relist. An image comes either from a file path, which
 * is decoded and recompressed, or from raw bytes used as they are. All work goes to one
 * single-thread executor, so successive calls run one after another.
 */
package com.quabelix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quabelix.model.Product;
import com.quabelix.view.ImageViewWithImageInfo;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductImageUploader {

    private static ProductImageUploader instance;

    private ProductImageUploader() {

    }

    /**
     * One worker thread shared by all calls keeps uploads in the order they were submitted.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ProductImageUploader getInstance() {
        return instance == null ? (instance = new ProductImageUploader()) : instance;
    }

    /**
     * Saves synchronously, so it must run off the main thread. number picks slot 1 to 4; any other
     * number still uploads the file and saves the product but sets no photo. Returns true only
     * when both saves succeed.
     */
    final boolean uploadImage(Product product, int number, ImageViewWithImageInfo imageViewWithImageInfo) {
        boolean uploaded = false;

        ParseFile imageFile = null;
        if (imageViewWithImageInfo.getPhotoPath() != null) {
            Bitmap photo = BitmapFactory.decodeFile(imageViewWithImageInfo.getPhotoPath());
            if (photo != null) {
                byte[] bytes = BitmapUtils.compressBitmap(photo);
                // The decoded bitmap is recycled once its bytes are taken, since only the bytes
                // are needed afterwards.
                photo.recycle();
                imageFile = new ParseFile("productImage" + number + ".jpg", bytes);
            }
        } else if (imageViewWithImageInfo.getImageData() != null) {
            imageFile = new ParseFile("productImage" + number + ".jpg", imageViewWithImageInfo.getImageData());
        }

        if (imageFile != null) {
            try {
                imageFile.save();
                if (number == 1) {
                    product.setNewPhoto1(imageFile);
                } else if (number == 2) {
                    product.setNewPhoto2(imageFile);
                } else if (number == 3) {
                    product.setNewPhoto3(imageFile);
                } else if (number == 4) {
                    product.setNewPhoto4(imageFile);
                }
                product.save();
                uploaded = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return uploaded;
    }

    public void uploadImages(final Product product, final ImageViewWithImageInfo[] imageViews) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < imageViews.length; i++) {
                    // Slot numbers follow array positions, so an empty view at index 1 leaves slot
                    // 2 untouched instead of shifting later images down.
                    if (imageViews[i].getImageData() != null || imageViews[i].getPhotoPath() != null) {
                        uploadImage(product, i + 1, imageViews[i]);
                    }
                }
                // The product is saved once more even if no image was uploaded, and relist is
                // called whether or not that save succeeds.
                try {
                    product.save();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                product.relist();
            }
        });
    }
}
