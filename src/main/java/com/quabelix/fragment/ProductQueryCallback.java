package com.quabelix.fragment;

import android.view.View;
import android.widget.Toast;

import com.quabelix.model.Product;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Handles the product query result. Both loading indicators are stopped first, whatever the
 * outcome.
 */
class ProductQueryCallback implements FindCallback<Product> {
    ProductQueryCallback(ProductListFragment fragment) {
        target = fragment;
    }

    @Override
    public void done(List<Product> products, ParseException e) {
        target.progressBar.setVisibility(View.GONE);
        target.swipeRefreshLayout.setRefreshing(false);

        if(e != null) {
            // After an error the list stays empty because loadProducts already cleared it.
            Toast.makeText(target.activity, e.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            // Cleared again, so a load that overlapped this one leaves no duplicates.
            target.products.clear();
            target.products.addAll(products);
            target.adapter.notifyDataSetChanged();

            // The empty-state text shows only after a successful query that returned no products.
            if(target.products.size() == 0) {
                target.tvNoProduct.setVisibility(View.VISIBLE);
            }
        }
    }

    final ProductListFragment target;
}
