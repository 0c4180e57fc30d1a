/*
 * Shows one seller's name, avatar and products fetched from Parse, with deleted products left out
 * and the newest first. The seller's id, name and avatar URL arrive as intent extras. onCreate
 * binds the views and fills the header from those extras. It then calls loadSeller, which fetches
 * the seller user once and chains to loadProducts, and a swipe refresh repeats that chain. A query
 * of the signed-in user's follow relation decides whether the follow button stays visible, and
 * tapping it adds the seller to that relation and saves it. The feedback button opens the seller's
 * feedback screen, or the login screen when nobody is signed in.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabelix.R;
import com.quabelix.adapter.ProductListAdapter;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.ScreenUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class UserListingActivity extends Activity
        implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.header) Header header;
    @InjectView(R.id.layout_swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.iv_user_avatar) ImageView ivUserAvatar;
    @InjectView(R.id.tv_user_name) TextView tvUsername;
    @InjectView(R.id.tv_follow) TextView tvFollow;
    @InjectView(R.id.tv_feedback) TextView tvFeedback;
    @InjectView(R.id.lv_products) ListView lvProducts;
    @InjectView(R.id.progress_bar) AVLoadingIndicatorView progressBar;

    /**
     * Same list object handed to the adapter in initViews; loads clear and refill it in place, so
     * the adapter keeps showing this list.
     */
    List<Product> products;
    ProductListAdapter adapter;
    String sellerId;
    /**
     * Null until the first successful fetch; loadProducts filters on it and followUser needs it.
     */
    UserProfile seller;
    private String sellerProfileImageUrl;
    private String sellerName;

    // LOCAL METHODS

    // Fetches the seller first if it is not loaded yet, then its products.
    private void loadSeller (final boolean refresh) {
        // The fetched seller is kept, so later refreshes skip straight to the product query.
        if (seller == null) {
            // refresh is true only for the first load from onCreate; a swipe refresh already shows
            // the swipe indicator instead of this spinner.
            if (refresh) progressBar.setVisibility(View.VISIBLE);
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.whereEqualTo("objectId", sellerId);
            query.getFirstInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    // Both indicators are hidden on success and on failure alike.
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (e == null && user != null) {
                        seller = (UserProfile) user;
                        // The refresh flag is passed on, though the spinner was just hidden and is
                        // shown again only when refresh is true.
                        loadProducts(refresh);
                    } else {
                        Toast.makeText(UserListingActivity.this,
                                e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            loadProducts(refresh);
        }

    }

    /**
     * Empties the list and notifies the adapter before querying, so old products disappear while
     * the new ones load.
     */
    final void loadProducts(final boolean refresh) {
        if (refresh) progressBar.setVisibility(View.VISIBLE);

        if (products != null) {
            products.clear();
        } else {
            products = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();

        ParseQuery<Product> query = Product.createQuery();
        // Only products not marked deleted and whose seller pointer equals the fetched seller are
        // returned, newest createdAt first.
        query.whereEqualTo("deleted", false);
        query.whereEqualTo("seller", seller);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<Product>() {
            @Override
            public void done(List<Product> objects, ParseException e) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (e != null) {
                    Toast.makeText(UserListingActivity.this,
                            e.getMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Results replace the list, cleared again so that an overlapping load leaves no
                    // duplicates, and the adapter is told again so they appear.
                    products.clear();
                    products.addAll(objects);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // SETUP

    private void initViews() {
        header.setHeaderTitle(getResources().getString(R.string.user_listing));
        header.setMenuType(MenuType.BACK);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary_green);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Square avatar one sixth of the screen width, e.g. 1080 px wide gives 180 by 180 px.
        ivUserAvatar.getLayoutParams().width = ScreenUtils.getScreenWidth(this) / 6;
        ivUserAvatar.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 6;
        
        // Signed-in users see the button at first; the follow query below may hide it again.
        if (UserProfile.getCurrentUser() != null) {
            tvFollow.setVisibility(View.VISIBLE);
        } else {
            tvFollow.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // These extras feed the header here and are passed on to the feedback screen later;
            // getStringExtra gives null for a missing key.
            sellerProfileImageUrl = intent.getStringExtra("seller_profile_image_url");
            sellerName = intent.getStringExtra("seller_name");
            sellerId = intent.getStringExtra("seller_id");

            // An empty or null URL leaves the avatar view as the layout set it.
            if (!TextUtils.isEmpty(sellerProfileImageUrl)) {
                Glide.with(this).load(sellerProfileImageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(ivUserAvatar);
            }
            tvUsername.setText(sellerName);
        }

        // The adapter must exist before loadSeller runs in onCreate, since loadProducts notifies
        // it.
        products = new ArrayList<>();
        adapter = new ProductListAdapter(this, R.layout.list_item_product, products);
        lvProducts.setAdapter(adapter);
        
        if (UserProfile.getCurrentUser() != null) {
            // Fetches every profile in the signed-in user's follow relation to see whether this
            // seller is among them.
            UserProfile.getCurrentUser().<UserProfile>getRelation("follow").getQuery().findInBackground(new FindCallback<UserProfile>() {
                @Override
                public void done(List<UserProfile> list, ParseException e) {
                    // Checked again because the user may have signed out before the result
                    // arrived.
                    if (UserProfile.getCurrentUser() != null) {
                        if (list != null && e == null) {
                            for (int i = 0; i < list.size(); i++) {
                                // Matched by objectId against the seller id from the intent; the
                                // first match hides the button and ends the scan.
                                if (list.get(i).getObjectId().equals(sellerId)) {
                                    // USER IS FOLLOWING THIS SELLER
                                    tvFollow.setVisibility(View.GONE);
                                    return;
                                }
                            }
                            // USER IS NOT FOLLOWING THIS SELLER
                            tvFollow.setVisibility(View.VISIBLE);
                        } else {
                            // USER IS NOT FOLLOWING THIS SELLER
                            tvFollow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    // UI HANDLERS

    @Override
    public void onRefresh() {
        // false keeps the spinner hidden; the swipe indicator is cleared in the callbacks of
        // loadSeller or loadProducts.
        loadSeller(false);
    }

    @OnClick(R.id.tv_follow)
    void followUser() {
        final UserProfile user = (UserProfile) UserProfile.getCurrentUser();
        // The seller must have been fetched, since it is what goes into the relation.
        if (user != null && seller != null) {
            // Regular users may follow at once, and other users only after verifying their email.
            // Both paths hide the button before saving, and the save callback shows it again on
            // failure.
            if (((UserProfile) UserProfile.getCurrentUser()).isRegularUser()) {
                tvFollow.setVisibility(View.GONE);

                // Adds the seller to the relation on the local user object; nothing reaches the
                // server until the save below.
                user.getRelation("follow").add(seller);
                new LoadingTask(this, getResources().getString(R.string.sending_follow), true) {

                    @Override
                    protected void onPostExecuteSafe(Void aVoid) {
                        super.onPostExecuteSafe(aVoid);
                    }

                    @Override
                    protected Void runInBackground(Void... params) {
                        // saveEventually queues the save, and its callback, not the loading task's
                        // result, reports success or failure and resets the button.
                        user.saveEventually(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    tvFollow.setVisibility(View.GONE);
                                    Toast.makeText(UserListingActivity.this,
                                            getResources().getString(R.string.follow_success),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    tvFollow.setVisibility(View.VISIBLE);
                                    Toast.makeText(UserListingActivity.this,
                                            e.getMessage(),
                                            Toast.LENGTH_LONG).show();

                                }
                            }
                        });
                        return super.runInBackground(params);
                    }
                }.execute();
            } else {
                // For a non-regular user the follow goes ahead only with a verified email;
                // otherwise just a toast is shown and the button stays visible.
                if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
                    tvFollow.setVisibility(View.GONE);

                    user.getRelation("follow").add(seller);
                    new LoadingTask(this, getResources().getString(R.string.sending_follow), true) {

                        @Override
                        protected void onPostExecuteSafe(Void aVoid) {
                            super.onPostExecuteSafe(aVoid);
                        }

                        @Override
                        protected Void runInBackground(Void... params) {
                            user.saveEventually(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        tvFollow.setVisibility(View.GONE);
                                        Toast.makeText(UserListingActivity.this,
                                                getResources().getString(R.string.follow_success),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        tvFollow.setVisibility(View.VISIBLE);
                                        Toast.makeText(UserListingActivity.this,
                                                e.getMessage(),
                                                Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                            return super.runInBackground(params);
                        }
                    }.execute();
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.msg_please_verify_email),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // With no signed-in user or no seller yet, a click only leaves the button visible.
            tvFollow.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_feedback)
    void openUserFeedbackPage() {
        if (UserProfile.getCurrentUser() != null) {
            // Uses the same gate as following: regular users pass, and others need a verified
            // email.
            if (((UserProfile) UserProfile.getCurrentUser()).isRegularUser()) {
                Intent intent1 = new Intent(this, UserFeedbackActivity.class);
                // The seller's id, avatar URL and name are passed under the keys the feedback
                // screen reads.
                intent1.putExtra("user_id", sellerId);
                intent1.putExtra("user_profile_url", sellerProfileImageUrl);
                intent1.putExtra("user_name", sellerName);
                startActivity(intent1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
                    Intent intent1 = new Intent(this, UserFeedbackActivity.class);
                    intent1.putExtra("user_id", sellerId);
                    intent1.putExtra("user_profile_url", sellerProfileImageUrl);
                    intent1.putExtra("user_name", sellerName);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.msg_please_verify_email),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // With nobody signed in, the feedback button sends the user to log in instead.
            startActivity(new Intent(UserListingActivity.this, LoginActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished the activity, giving the closing screen a slide-right
        // transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_listing);

        // Injection must follow setContentView, because the views are looked up in the content
        // just set.
        ButterKnife.inject(this);

        initViews();
        // true shows the spinner for this first load.
        loadSeller(true);
    }
}
