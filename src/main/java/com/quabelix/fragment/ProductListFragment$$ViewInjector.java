/*
 * Binds ProductListFragment's view fields to the inflated layout when ButterKnife.inject runs in
 * onCreateView, and reset nulls the same seven fields. Each lookup uses findRequiredView, which
 * throws if the id is absent and names the field from the description string; each cast throws
 * ClassCastException if the view has another type.
 */
package com.quabelix.fragment;

import butterknife.ButterKnife;

import com.quabelix.R;

public class ProductListFragment$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final com.quabelix.fragment.ProductListFragment target, Object source) {
        target.swipeRefreshLayout = ((android.support.v4.widget.SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'"));
        target.lvProducts = ((android.widget.ListView) finder.findRequiredView(source, R.id.lv_products, "field 'lvProducts'"));
        target.tvNoProduct = ((android.widget.TextView) finder.findRequiredView(source, R.id.tv_no_product, "field 'tvNoProduct'"));
        target.progressBar = ((com.wang.avi.AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"));
        target.llLocationService = ((android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_location_service, "field 'llLocationService'"));
        android.view.View view;
        // The settings button is both stored in its field and given a
        // LocationSettingsClickListener holding the fragment; the description names
        // openLocationServiceSettings as the bound method.
        view = finder.findRequiredView(source, R.id.btn_location_settings, "field 'btnLocationServiceSettings' and method 'openLocationServiceSettings'");
        target.btnLocationServiceSettings = ((android.widget.Button) view);
        view.setOnClickListener(new LocationSettingsClickListener(target));
        target.btnAddProduct = ((com.melnykov.fab.FloatingActionButton) finder.findRequiredView(source, R.id.btn_add_product, "field 'btnAddProduct'"));
    }

    /**
     * Afterwards the fragment holds no view references, and dereferencing these fields throws
     * NullPointerException.
     */
    public static void reset(com.quabelix.fragment.ProductListFragment target) {
        target.swipeRefreshLayout = null;
        target.lvProducts = null;
        target.tvNoProduct = null;
        target.progressBar = null;
        target.llLocationService = null;
        target.btnLocationServiceSettings = null;
        target.btnAddProduct = null;
    }
}
