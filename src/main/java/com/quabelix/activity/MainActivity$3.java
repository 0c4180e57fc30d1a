package com.quabelix.activity;

import android.view.View;
import android.widget.Toast;

import com.quabelix.model.LocationScope;
import com.quabelix.model.Product;
import com.quabelix.model.SearchFilter;
import com.quabelix.util.Logger;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

// Receives the list of products from the server
class MainActivity$3 implements FindCallback<Product> {
	final MainActivity activity;
	final SearchFilter filter;
	/**
	 * Holds applyFilter from loadProducts. When it is false, every returned product is kept.
	 */
	final boolean locationFiltered;
	final String latitude;
	final String longitude;
	/**
	 * The page this query asked for. An answer for a page that an overlapping load has already
	 * filled is dropped, so a refresh during a load lists each product once.
	 */
	final int page;

	MainActivity$3(MainActivity activity, boolean locationFiltered, SearchFilter filter, String latitude, String longitude) {
        this.activity = activity;
        this.locationFiltered = locationFiltered;
        this.filter = filter;
        this.latitude = latitude;
        this.longitude = longitude;
        this.page = activity.currentPage;
    }
	
	public void done(List<Product> products, ParseException e) {
		this.activity.progressBar.setVisibility(View.GONE);
		activity.swipeRefreshLayout.setRefreshing(false);
		if (e == null) {
			if (page != this.activity.currentPage) {
				return;
			}
			// The page advances on any successful response, even if all its rows are then filtered
			// out here.
			this.activity.currentPage++;
			if (products != null) {
				if (products.size() != 0) {
					for (Product p : products) {
						if (locationFiltered) {
							if (filter.isFavorite()) {
								if (filter.getRange() == LocationScope.City) {
									// City scope adds a local distance check on top of the
									// server's adminArea match.
									if (p.isNearby(latitude, longitude) && p.isFavorited()) {
										activity.products.add(p);
									}
								} else {
									if (p.isFavorited()) {
										activity.products.add(p);
									}
								}
							} else {
								if (filter.getRange() == LocationScope.City) {
									if (p.isNearby(latitude, longitude)) {
										activity.products.add(p);
									}
								} else {
									activity.products.add(p);
								}
							}
						} else {
							activity.products.add(p);
						}
					}
					activity.productAdapter.notifyDataSetChanged();
					// The message appears only when the whole list is still empty after this page.
					if (activity.products.size() == 0) {
						activity.tvNoProduct.setVisibility(View.VISIBLE);
					}
					activity.isLoading = false;
				} else {
					// An empty or null page ends paging until resetPaging runs.
					activity.noMoreProducts = true;
					if (activity.products.size() == 0) {
						activity.tvNoProduct.setVisibility(View.VISIBLE);
					}
					activity.progressBar.setVisibility(View.GONE);
					activity.swipeRefreshLayout.setRefreshing(false);
					activity.isLoading = false;
				}
			} else {
				activity.noMoreProducts = true;
				activity.progressBar.setVisibility(View.GONE);
				activity.swipeRefreshLayout.setRefreshing(false);
				activity.isLoading = false;
			}
		} else {
			// On error currentPage stays the same, so the next scroll retries the same page.
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			Logger.log("Error", e.getMessage());
			activity.isLoading = false;
		}
	}
}
