/*
 * Shows the Parse Product list, newest first and without deleted items, in a swipe-to-refresh
 * ListView. Loading is gated by latitude and longitude strings in Prefs: resumes and swipes either
 * load at once, ask SmartLocation for one fix through LocationUpdateListener, or show the
 * location-settings panel. ProductQueryCallback finishes each query, refilling the shared products
 * list behind adapter and stopping both indicators. onCreateView must inject views and run
 * setupViews before onResume, since every loading path touches those views and the adapter.
 */
package com.quabelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.adapter.ProductListAdapter;
import com.quabelix.model.Product;
import com.quabelix.util.ConnectionUtils;
import com.quabelix.util.Prefs;
import com.melnykov.fab.FloatingActionButton;
import com.parse.ParseQuery;
import com.wang.avi.AVLoadingIndicatorView;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The injected views are package-private so ProductListFragment$$ViewInjector,
     * LocationUpdateListener and ProductQueryCallback can set or use them directly.
     */
    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.lv_products)
    ListView lvProducts;

    @InjectView(R.id.tv_no_product)
    TextView tvNoProduct;

    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;

    @InjectView(R.id.ll_location_service)
    LinearLayout llLocationService;

    @InjectView(R.id.btn_location_settings)
    Button btnLocationServiceSettings;

    @InjectView(R.id.btn_add_product)
    FloatingActionButton btnAddProduct;

    private LinearLayout rootView;

    /**
     * Shared with ProductQueryCallback, which clears and refills this list and then notifies
     * adapter; setupViews creates both.
     */
    List<Product> products;
    ProductListAdapter adapter;

    final void loadProducts(final boolean showProgress) {
        tvNoProduct.setVisibility(View.GONE);

        String strLatitude = Prefs.getString("latitude", "");
        String strLongitude = Prefs.getString("longitude", "");

        // Without coordinates nothing is queried, and the location panel shows while location is
        // off.
        if (TextUtils.isEmpty(strLatitude) && TextUtils.isEmpty(strLongitude)) {
            if (!ConnectionUtils.isLocationEnabled(activity)) {
                llLocationService.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Swipe loads pass false because the refresh spinner already shows progress.
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (products != null) {
            products.clear();
        } else {
            products = new ArrayList<Product>();
        }

        // Notifying now blanks the list while the query runs.
        adapter.notifyDataSetChanged();

        // The stored coordinates only gate the query; it filters on deleted and sorts by createdAt
        // without using them.
        ParseQuery<Product> query = Product.createQuery();
        query.whereEqualTo("deleted", false);
        query.orderByDescending("createdAt");
        // Runs in the background; the callback holds this fragment and updates its views when
        // results or an error arrive.
        query.findInBackground(new ProductQueryCallback(this));
    }

    /**
     * When location is on, gets one fix and loads through LocationUpdateListener. When it is off,
     * loads only if stored coordinates exist; otherwise nothing is queried and the indicators stop.
     */
    private void requestLocation(final boolean showProgress) {
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (ConnectionUtils.isLocationEnabled(activity)) {
            SmartLocation.with(activity).location().oneFix().start(new LocationUpdateListener(this, showProgress));
        } else {
            String strLatitude = Prefs.getString("latitude", "");
            String strLongitude = Prefs.getString("longitude", "");

            if (!TextUtils.isEmpty(strLatitude) && !TextUtils.isEmpty(strLongitude)) {
                llLocationService.setVisibility(View.GONE);
                loadProducts(showProgress);
            } else {
                // Both indicators stop because either may be running: the bar from a resume, the
                // spinner from a swipe.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public static ProductListFragment newInstance() {
        ProductListFragment fragment = new ProductListFragment();
        return fragment;
    }

    private void setupViews() {
        swipeRefreshLayout.setColorSchemeResources(R.color.primary_green);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Created here so that the loadProducts call in onResume finds a non-null adapter to
        // notify.
        products = new ArrayList<Product>();
        adapter = new ProductListAdapter(activity, R.layout.list_item_product, products);
        lvProducts.setAdapter(adapter);

        btnAddProduct.attachToListView(lvProducts);

        activity.setTitle(getResources().getString(R.string.products));
    }

    @Override
    public void onRefresh() {
        // false keeps the progress bar hidden since the swipe spinner is already visible; the
        // location check runs again on every swipe.
        requestLocation(false);
    }

    @OnClick(R.id.btn_location_settings)
    public void openLocationServiceSettings() {
        // When the user returns from the system location settings, onResume runs again and retries
        // the location check.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires fragment_listing's root to be a LinearLayout; inject must precede
        // setupViews, which uses the bound views.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_listing, null);
        ButterKnife.inject(this, rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume: stored coordinates load directly with the progress bar, location
        // on with none stored requests a fix, and neither shows the settings panel.
        String strLatitude = Prefs.getString("latitude", "");
        String strLongitude = Prefs.getString("longitude", "");

        if (!TextUtils.isEmpty(strLatitude) && !TextUtils.isEmpty(strLongitude)) {
            llLocationService.setVisibility(View.GONE);
            loadProducts(true);
        } else {
            if (ConnectionUtils.isLocationEnabled(activity)) {
                llLocationService.setVisibility(View.GONE);
                requestLocation(true);
            } else {
                llLocationService.setVisibility(View.VISIBLE);
            }
        }
    }
}
