/*
 * Extends ImageView with three optional values, a Uri, raw bytes and a file path, that callers
 * attach to the view and read back later. The class never fills or reads them itself, and its
 * constructors only pass through to ImageView.
 */
package com.quabelix.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This class is used to create image view with uri, data and path.
 */
public class ImageViewWithImageInfo extends ImageView {

	    /**
	     * Each value starts null, and the setters store the given reference without copying, so
	     * later changes to a passed byte array show through getImageData.
	     */
	    private Uri imageUri;
	    private byte[] imageData;
	    private String photoPath;

	    public ImageViewWithImageInfo(Context context) {
	        super(context);
	    }

	    public ImageViewWithImageInfo(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public ImageViewWithImageInfo(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    public byte[] getImageData() {
	        return imageData;
	    }

	    public Uri getImageUri() {
	        return imageUri;
	    }

	    public String getPhotoPath() {
	        return photoPath;
	    }

	    public void setImageData(byte[] imageData) {
	        this.imageData = imageData;
	    }

	    public void setImageUri(Uri imageUri) {
	        this.imageUri = imageUri;
	    }

	    public void setPhotoPath(String photoPath) {
	        this.photoPath = photoPath;
	    }
}
