package com.quabelix.activity;

import android.view.View;

/**
 * Click listener on ll_user_info that forwards every click to onUserInfoClicked.
 */
final class ProductDetailsActivity$$ViewInjector$1 implements View.OnClickListener
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$$ViewInjector$1(final ProductDetailsActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        this.activity.onUserInfoClicked();
    }
}
