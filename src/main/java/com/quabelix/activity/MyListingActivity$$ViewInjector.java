/*
 * Binds MyListingActivity's five view fields to views found by resource id in the given source and
 * sends clicks on the add-product button to openAddProductPage; reset nulls the fields again.
 * Every lookup is required, so the layout must already hold each id.
 */
package com.quabelix.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;

public class MyListingActivity$$ViewInjector {
  public static void inject(Finder finder, final com.quabelix.activity.MyListingActivity target, Object source) {
    // Holds the button's view so the same lookup serves both the field assignment and the click
    // listener.
    View view;
    target.header = (com.quabelix.view.Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.productList = (android.widget.ListView) finder.findRequiredView(source, R.id.lv_products, "field 'lvProducts'");
    target.progressBar = (com.wang.avi.AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.btn_add_product, "field 'btnAddProduct' and method 'openAddProductPage'");
    target.addProductButton = (com.melnykov.fab.FloatingActionButton) view;
    // The listener captures target, and reset does not remove it, so it stays attached to the
    // button after the fields are cleared.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.openAddProductPage();
        }
      });
  }

  public static void reset(com.quabelix.activity.MyListingActivity target) {
    target.header = null;
    target.swipeRefreshLayout = null;
    target.productList = null;
    target.progressBar = null;
    target.addProductButton = null;
  }
}
