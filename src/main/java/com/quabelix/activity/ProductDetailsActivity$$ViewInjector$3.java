package com.quabelix.activity;

import android.view.View;

/**
 * Click listener on iv_send_message that forwards every click to openPrivateMessagePage.
 */
final class ProductDetailsActivity$$ViewInjector$3 implements View.OnClickListener
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$$ViewInjector$3(final ProductDetailsActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        this.activity.openPrivateMessagePage();
    }
}
