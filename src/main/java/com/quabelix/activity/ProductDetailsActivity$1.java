package com.quabelix.activity;

import com.quabelix.model.Product;
import com.quabelix.util.Logger;
import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Callback for the product fetch. On error it only logs, so product stays null and the action
 * icons stay hidden.
 */
class ProductDetailsActivity$1 implements GetCallback<Product>
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$1(final ProductDetailsActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onProductFetched(final Product product, final ParseException ex) {
        // 8 is View.GONE. The spinner hides on success and failure alike.
        this.activity.progressBar.setVisibility(8);
        if (ex != null) {
            Logger.log("ProductDetailsActivity", ex.getMessage());
            return;
        }
        this.activity.product = product;
        // Both of these calls read product, so it must be assigned first.
        this.activity.loadSellerInfo();
        this.activity.bindProductDetails();
    }

    @Override
    public void done(final Product product, final ParseException ex) {
        onProductFetched(product, ex);
    }
}
