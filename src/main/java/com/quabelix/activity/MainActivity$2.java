package com.quabelix.activity;

import android.widget.AbsListView;

/**
 * Forwards scroll events to the floating button's listener, then asks for the next page when the
 * last loaded row comes into view.
 */
class MainActivity$2 implements AbsListView.OnScrollListener {
	final MainActivity activity;

	MainActivity$2(MainActivity activity) {
        this.activity = activity;
    }
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != activity.externalScrollListener) {
			activity.externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if (null != activity.externalScrollListener) {
			activity.externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		// Fires when the list end is reached. isLoading blocks repeat calls while a page is in
		// flight, and noMoreProducts stops them after the last page. An empty list has no end to
		// reach: setOnScrollListener reports one at once, which would load page 1 twice.
		if (!activity.noMoreProducts && !activity.isLoading && activity.hasLocation && visibleItemCount > 0 && firstVisibleItem + visibleItemCount == activity.products.size()) {
			activity.loadProducts(true, true, false);
		}
		
	}
}
