package com.quabelix.fragment;

/**
 * Handles the product query result. Both loading indicators are stopped first, whatever the
 * outcome.
 */
class ProductQueryCallback implements com.parse.FindCallback<com.quabelix.model.Product> {
    ProductQueryCallback(ProductListFragment this$0) {
        target = this$0;
    }

    @Override
    public void done(java.util.List<com.quabelix.model.Product> p0, com.parse.ParseException p1) {
        target.progressBar.setVisibility(android.view.View.GONE);
        target.swipeRefreshLayout.setRefreshing(false);

        if(p1 != null) {
            // Duration 1 is Toast.LENGTH_LONG. After an error the list stays empty because
            // loadProducts already cleared it.
            android.widget.Toast.makeText(target.activity, p1.getMessage(), 1).show();
        } else {
            // Cleared again, so a load that overlapped this one leaves no duplicates.
            target.products.clear();
            target.products.addAll(p0);
            target.adapter.notifyDataSetChanged();

            // The empty-state text shows only after a successful query that returned no products.
            if(target.products.size() == 0) {
                target.tvNoProduct.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    final ProductListFragment target;
}
