/*
 * Lists the current user's products that are not marked deleted, with pull-to-refresh, swipeable
 * rows and a floating button for adding a product. onCreate only injects the views and builds the
 * list in setupViews; each onResume first hides the add button when neither latitude nor longitude
 * is stored and location is off, then reloads with the indicator and a fresh adapter. Each load
 * empties the shared listings list and refills it in a Parse callback. The add button opens the
 * add-product screen for a signed-in user and the login screen otherwise.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.adapter.MyListingAdapter;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.ConnectionUtils;
import com.quabelix.util.Prefs;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.daimajia.swipe.SwipeLayout;
import com.melnykov.fab.FloatingActionButton;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MyListingActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.header)
    Header header;
    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.lv_products)
    ListView productList;
    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;
    @InjectView(R.id.btn_add_product)
    FloatingActionButton addProductButton;


    /**
     * One list object shared with the adapter; loads refill it in place, and a recreated adapter
     * is handed the same object.
     */
    List<Product> listings;
    MyListingAdapter adapter;

    private void setupViews(){
        header.setHeaderTitle(getResources().getString(R.string.my_listings));
        header.setMenuType(MenuType.BACK);

        swipeRefreshLayout.setColorSchemeResources(R.color.primary_green);
        swipeRefreshLayout.setOnRefreshListener(this);

        listings = new ArrayList<Product>();
        adapter  = new MyListingAdapter(listings,this);
        adapter.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);
        productList.setAdapter(adapter);

        // A tap opens the row's swipe layout instead of navigating. getChildAt takes an index
        // among visible rows, so the first visible position is subtracted: tapping position 12
        // with row 10 at the top opens child 2. Each row view is cast to SwipeLayout.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SwipeLayout) productList.getChildAt(position - productList.getFirstVisiblePosition())).open(true);
            }
        });
        // Ties the floating button to the list's scrolling, so it hides and reappears as the list
        // moves.
        addProductButton.attachToListView(productList);
    }
    @Override
    public void onRefresh() {
        // Skips the full-screen indicator but, unlike the messages screen, rebuilds the adapter.
        loadListings(false,true);
    }

    public void loadListings(boolean showProgress,final boolean recreateAdapter){
        if(showProgress)
            progressBar.setVisibility(View.VISIBLE);
        // Emptying and notifying first removes the old rows while the query runs.
        if( listings != null)
            listings.clear();
        else
            listings = new ArrayList<Product>();
        adapter.notifyDataSetChanged();
        ParseQuery<Product> query =Product.createQuery();
        query.whereEqualTo("seller", UserProfile.getCurrentUser());
        query.whereEqualTo("deleted",false);
        // Parse calls done on the main thread, so views and listings can be changed directly
        // inside it.
        query.findInBackground(new FindCallback<Product>() {
            @Override
            public void done(List<Product> results, ParseException e) {
                // Indicators are hidden before e is checked, so a failed load also stops both; on
                // failure listings stays empty from the clear above.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if(e != null ) {

                    Toast.makeText(MyListingActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                } else {
                    // Cleared again, so a load that overlapped this one leaves no duplicates.
                    listings.clear();
                    listings.addAll(results);
                    if(recreateAdapter){
                        adapter= null;
                        adapter = new MyListingAdapter(listings,MyListingActivity.this);
                        adapter.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);
                        productList.setAdapter(adapter);

                    }
                    // Runs after any adapter swap, so whichever adapter is now attached redraws
                    // from listings.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @OnClick(R.id.btn_add_product)
    void openAddProductPage() {
        // Without a signed-in user the add screen is not opened; the login screen is shown
        // instead.
        if(UserProfile.getCurrentUser()!= null){
            startActivity(new Intent(MyListingActivity.this,AddProductActivity.class));
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
        else{
            startActivity(new Intent(this,LoginActivity.class));
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }
    }
    @Override
    public void onBackPressed() {
        MainActivity.needsReload = false;
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_listings);
        ButterKnife.inject(this);
        setupViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both coordinates default to an empty string, which TextUtils.isEmpty below treats as not
        // stored.
        String latitude  = Prefs.getString("latitude", "");
        String longitude = Prefs.getString("longitude", "");
        // All three must hold to hide the button: with no stored coordinates and location off it
        // is hidden, while a stored latitude alone keeps it visible.
        if(TextUtils.isEmpty(latitude)&&TextUtils.isEmpty(longitude) && !ConnectionUtils.isLocationEnabled(MyListingActivity.this)){
            addProductButton.setVisibility(View.GONE);
        }
        else{
            addProductButton.setVisibility(View.VISIBLE);
        }
        // Loading here instead of onCreate also refreshes after returning from the add-product
        // screen, and covers the first display, since onResume follows onCreate.
        loadListings(true,true);
    }
}
