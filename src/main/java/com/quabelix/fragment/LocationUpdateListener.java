/*
 * Callback that ProductListFragment.requestLocation hands to SmartLocation for a single fix; it
 * writes the same Prefs keys the fragment reads, drives the fragment's package-private views and
 * loadProducts directly, and carries the caller's showProgress flag through.
 */
package com.quabelix.fragment;

import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import com.quabelix.util.Prefs;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/**
 * Handles the single location fix. A fix is stored and used. Without one, loading continues only
 * if coordinates were saved earlier; otherwise the loading indicators stop.
 */
class LocationUpdateListener implements OnLocationUpdatedListener {
    LocationUpdateListener(ProductListFragment fragment, boolean showProgress) {
        target = fragment;
        this.showProgress = showProgress;
    }

    @Override
    public void onLocationUpdated(Location location) {
        if(location != null) {
            // Stored as text from Double.toString, e.g. 52.52 becomes "52.52"; loadProducts and
            // onResume only test these strings for emptiness.
            Prefs.putString("latitude", Double.toString(location.getLatitude()));
            Prefs.putString("longitude", Double.toString(location.getLongitude()));
            target.loadProducts(showProgress);
        } else {
            String latitude = Prefs.getString("latitude", "");
            String longitude = Prefs.getString("longitude", "");
            if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                target.llLocationService.setVisibility(View.GONE);
                target.loadProducts(showProgress);
            } else {
                // No query starts here, so ProductQueryCallback will not stop the indicators; they
                // are stopped here instead.
                target.progressBar.setVisibility(View.GONE);
                target.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    final ProductListFragment target;
    final boolean showProgress;
}
