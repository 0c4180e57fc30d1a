package com.quabelix.fragment;

/**
 * Click handler for the location-settings button; forwards every click to the fragment's
 * openLocationServiceSettings.
 */
final class ViewInjectorClickListener implements android.view.View.OnClickListener {
    ViewInjectorClickListener(ProductListFragment this$0) {
        target = this$0;
    }

    @Override
    public void onClick(android.view.View p0) {
        target.openLocationServiceSettings();
    }

    final ProductListFragment target;
}
