/*
 * Binds the views of MainActivity's layout to its fields and wires two buttons to its methods.
 * inject looks up each view by id through the finder, casts it to the field's type and stores it
 * on the target. The two button listeners hold the activity and forward each click to it. reset
 * clears the same eight fields, so it pairs with inject, and the fields stay null until inject
 * runs again.
 */
package com.quabelix.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.melnykov.fab.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

public class MainActivity$$ViewInjector {
  /**
   * findRequiredView fails when the id is absent from source, and its description text names the
   * field or method that needed the view, so a missing view stops injection at that lookup and
   * leaves the later fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = (Header) view;
    view = finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.lv_products, "field 'lvProducts'");
    target.lvProducts = (ListView) view;
    view = finder.findRequiredView(source, R.id.tv_no_product, "field 'tvNoProduct'");
    target.tvNoProduct = (TextView) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (AVLoadingIndicatorView) view;
    view = finder.findRequiredView(source, R.id.ll_location_service, "field 'llLocationService'");
    target.llLocationService = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_location_settings, "field 'btnLocationServiceSettings' and method 'openLocationServiceSettings'");
    target.btnLocationServiceSettings = (Button) view;
    view.setOnClickListener(
      new LocationSettingsClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.btn_add_product, "field 'btnAddProduct' and method 'openAddProductPage'");
    target.btnAddProduct = (FloatingActionButton) view;
    view.setOnClickListener(
      new AddProductClickListener(target)
    );
  }

  public static void reset(MainActivity target) {
    target.header = null;
    target.swipeRefreshLayout = null;
    target.lvProducts = null;
    target.tvNoProduct = null;
    target.progressBar = null;
    target.llLocationService = null;
    target.btnLocationServiceSettings = null;
    target.btnAddProduct = null;
  }

  /**
   * Keeps a strong reference to the activity for as long as the button holds this listener; the
   * clicked view passed to onClick is ignored.
   */
  static final class LocationSettingsClickListener implements View.OnClickListener {
    LocationSettingsClickListener(MainActivity activity) {
      this.activity = activity;
    }
    private final MainActivity activity;
    @Override
    public void onClick(View p0) {
      activity.openLocationServiceSettings();
    }
  }

  static final class AddProductClickListener implements View.OnClickListener {
    AddProductClickListener(MainActivity activity) {
      this.activity = activity;
    }
    private final MainActivity activity;
    @Override
    public void onClick(View p0) {
      activity.openAddProductPage();
    }
  }
}
