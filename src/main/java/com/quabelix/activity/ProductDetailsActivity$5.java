package com.quabelix.activity;

import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.quabelix.util.ScreenUtils;

class ProductDetailsActivity$5 extends GlideDrawableImageViewTarget
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$5(final ProductDetailsActivity activity, final ImageView imageView) {
        super(imageView);
        this.activity = activity;
    }
    
    // Fits the loaded image into 90% of the screen, keeping its aspect ratio.
    @Override
    public void onResourceReady(final GlideDrawable resource, final GlideAnimation animation) {
        super.onResourceReady(resource, animation);
        final int intrinsicWidth = resource.getIntrinsicWidth();
        final int intrinsicHeight = resource.getIntrinsicHeight();
        // Portrait example: a 1000×2000 image on a 1920 px high screen gets height 1728 and width
        // 864.
        final float heightOverWidth = 1.0f * intrinsicHeight / intrinsicWidth;
        final int screenHeight = ScreenUtils.getScreenHeight(this.activity);
        // Square images take the width branch below.
        if (intrinsicHeight > intrinsicWidth) {
            final int targetHeight = (int)(screenHeight * 0.9f);
            this.activity.ivImageDetails.getLayoutParams().height = targetHeight;
            this.activity.ivImageDetails.getLayoutParams().width = (int)(targetHeight / heightOverWidth);
            return;
        }
        final int screenWidth = ScreenUtils.getScreenWidth(this.activity);
        final float widthOverHeight = 1.0f * intrinsicWidth / intrinsicHeight;
        // Landscape example: a 2000×1000 image on a 1080 px wide screen gets width 972 and height
        // 486.
        final int targetWidth = (int)(screenWidth * 0.9f);
        this.activity.ivImageDetails.getLayoutParams().height = (int)(targetWidth / widthOverHeight);
        this.activity.ivImageDetails.getLayoutParams().width = targetWidth;
    }
}
