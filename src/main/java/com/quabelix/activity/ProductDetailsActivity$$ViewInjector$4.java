package com.quabelix.activity;

import android.view.View;

/**
 * Click listener on iv_customer_report that forwards every click to onCustomerReportClicked.
 */
final class ProductDetailsActivity$$ViewInjector$4 implements View.OnClickListener
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$$ViewInjector$4(final ProductDetailsActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        this.activity.onCustomerReportClicked();
    }
}
