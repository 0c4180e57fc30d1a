package com.quabelix.activity;

import android.view.View;

/**
 * Click listener on tv_comment that forwards every click to onCommentClicked.
 */
final class ProductDetailsActivity$$ViewInjector$5 implements View.OnClickListener
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$$ViewInjector$5(final ProductDetailsActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        this.activity.onCommentClicked();
    }
}
