package com.quabelix.activity;

import android.view.View;

/**
 * Click listener on iv_share_fb that forwards every click to shareProductLink.
 */
final class ProductDetailsActivity$$ViewInjector$2 implements View.OnClickListener
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$$ViewInjector$2(final ProductDetailsActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        this.activity.shareProductLink();
    }
}
