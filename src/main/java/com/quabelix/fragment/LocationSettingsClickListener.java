/*
 * Package-private, so only code in com.quabelix.fragment can build one; it keeps the fragment from
 * its constructor and ignores which view was clicked.
 */
package com.quabelix.fragment;

import android.view.View;

/**
 * Click handler for the location-settings button; forwards every click to the fragment's
 * openLocationServiceSettings.
 */
final class LocationSettingsClickListener implements View.OnClickListener {
    LocationSettingsClickListener(ProductListFragment fragment) {
        target = fragment;
    }

    @Override
    public void onClick(View view) {
        target.openLocationServiceSettings();
    }

    final ProductListFragment target;
}
