/*
 * Shows one marketplace listing loaded from Parse and lets the viewer open the seller's listings,
 * share the listing, message the seller, report the listing or read its comments. onCreate takes
 * the listing id from the "product_id" extra or, failing that, from the last path segment of the
 * data URI's "target_url" parameter, and initViewsAndLoadProduct starts a background query for it.
 * ProductFetchCallback stores the result in product, then starts SellerInfoTask and fills the
 * listing views. SellerInfoTask fills the seller fields and distance off the main thread, and its
 * onPostExecute shows the seller views and reveals the action icons that were hidden at start. The
 * click handlers read this shared state, and messaging goes through a room task whose
 * ChatRoomCallback opens the message screen.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quabelix.R;
import com.quabelix.adapter.ImagePagerAdapter;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Logger;
import com.quabelix.util.Prefs;
import com.quabelix.util.ScreenUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.viewpagerindicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Its own scroll callback drives the parallax of the image pager. As a FacebookCallback it shows a
 * toast on a successful share, while cancel and error do nothing.
 */
public class ProductDetailsActivity extends Activity implements ObservableScrollViewCallbacks, FacebookCallback {
    @InjectView(R.id.header)
    Header header;
    @InjectView(R.id.ll_user_info)
    LinearLayout llUserInfo;
    @InjectView(R.id.iv_seller_avatar)
    ImageView ivSellerAvatar;
    @InjectView(R.id.tv_seller_name)
    TextView tvSellerName;
    @InjectView(R.id.tv_distance)
    TextView tvDistance;
    @InjectView(R.id.iv_share_fb)
    ImageView ivShareFacebook;
    @InjectView(R.id.iv_send_message)
    ImageView ivSendMessage;
    @InjectView(R.id.iv_customer_report)
    ImageView ivCustomerReport;

    @InjectView(R.id.fl_view_pager)
    RelativeLayout flViewPager;
    @InjectView(R.id.view_pager)
    ViewPager viewPager;
    @InjectView(R.id.scrv_details)
    ObservableScrollView scrvDetails;
    @InjectView(R.id.tv_product_name)
    TextView tvProductName;
    @InjectView(R.id.tv_condition)
    TextView tvCondition;
    @InjectView(R.id.tv_price)
    TextView tvPrice;
    @InjectView(R.id.tv_quantity)
    TextView tvQuantity;
    @InjectView(R.id.tv_posted_time)
    TextView tvPostedTime;
    @InjectView(R.id.tv_description)
    TextView tvDescription;
    @InjectView(R.id.tv_comment)
    TextView tvComments;
    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;

    @InjectView(R.id.ll_image_details)
    LinearLayout llImageDetails;
    @InjectView(R.id.iv_details)
    ImageView ivImageDetails;

    /**
     * Created in initViewsAndLoadProduct around ivImageDetails to give the full-screen image zoom.
     * showImageDetails refreshes it each time it opens the overlay.
     */
    PhotoViewAttacher photoAttacher;

    /**
     * Set only by ProductFetchCallback on a successful fetch. The message, report and comment
     * handlers do nothing while it is still null.
     */
    Product product;
    /**
     * Whole miles from the viewer to the listing, truncated by the int cast in SellerInfoTask, so
     * 2.9 miles becomes 2. It stays 0 when either position is missing and is passed on as
     * "product_distance".
     */
    int distance;

    CallbackManager callbackManager;
    private String productId;

    /**
     * The three seller fields start null and are written by SellerInfoTask on its background
     * thread. onUserInfoClicked treats an empty display name as still loading, a null id hides the
     * message icon, and onCommentClicked falls back to the product's seller pointer when the id is
     * empty.
     */
    String sellerAvatarUrl = null;
    String sellerDisplayName = null;
    String sellerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_details);
        // Must follow setContentView so the finder can see the inflated views; any missing
        // required id throws here.
        ButterKnife.inject(this);

        // callbackManager has to exist before any result reaches onActivityResult, which forwards
        // to it unconditionally.
        initFacebook();

        // An explicit extra wins, and only when it is missing or empty is the data URI parsed. If
        // neither yields an id, nothing else is set up: no header title, no scroll callbacks and
        // no query.
        productId = getIntent().getStringExtra("product_id");
        if (!TextUtils.isEmpty(productId)) {
            initViewsAndLoadProduct();
        } else {
            productId = parseProductIdFromIntent();
            if (!TextUtils.isEmpty(productId)) {
                initViewsAndLoadProduct();
            }
        }
    }

    private void initFacebook() {
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
    }

    // The product id is the last path segment of the "target_url" query parameter.
    private String parseProductIdFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String targetUrl = data.getQueryParameter("target_url");
                if (!TextUtils.isEmpty(targetUrl)) {
                    // For example a target_url of "a/product/xyz" splits into three parts and
                    // yields "xyz". split drops trailing empty strings, so "a/product/xyz/" also
                    // yields "xyz", and a value made only of slashes splits to an empty array and
                    // returns null.
                    String[] arrId = targetUrl.split("/");
                    if (arrId != null && arrId.length > 0) {
                        // Also writes the productId field; onCreate then assigns the same returned
                        // value to it.
                        productId = arrId[arrId.length - 1];
                        return productId;
                    }
                }
            }
        }
        return null;
    }

    private void initViewsAndLoadProduct() {
        header.setMenuType(MenuType.BACK);
        header.setHeaderTitle(getResources().getString(R.string.product_details));

        // INVISIBLE keeps the icons' space in the row while seller data loads.
        // SellerInfoTask.onPostExecute later decides which of them become visible.
        ivShareFacebook.setVisibility(View.INVISIBLE);
        ivSendMessage.setVisibility(View.INVISIBLE);
        ivCustomerReport.setVisibility(View.INVISIBLE);

        // Makes the avatar square at one sixth of the screen width, for example 180 by 180 pixels
        // on a 1080-pixel-wide screen.
        ivSellerAvatar.getLayoutParams().width = ScreenUtils.getScreenWidth(this) / 6;
        ivSellerAvatar.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 6;

        progressBar.setVisibility(View.VISIBLE);
        // Registers this activity for scroll events, which feed onScrollChanged and the pager
        // parallax.
        scrvDetails = (ObservableScrollView) findViewById(R.id.scrv_details);
        scrvDetails.setScrollViewCallbacks(this);

        // Queries Product by objectId and takes the first match in the background. The spinner
        // shown above stays until ProductFetchCallback runs.
        if (!TextUtils.isEmpty(productId)) {
            ParseQuery<Product> productQuery = Product.createQuery();
            productQuery.whereEqualTo("objectId", productId);
            productQuery.getFirstInBackground(new ProductFetchCallback(this));
        }

        photoAttacher = new PhotoViewAttacher(ivImageDetails);
    }

    /**
     * Passes the activity both as the task's owner and as its Context, with cancelable false.
     */
    void loadSellerInfo() {
        new SellerInfoTask(this, this, false).execute();
    }

    /**
     * Called right after loadSellerInfo starts, so the listing views usually fill before the
     * seller views. It needs product to be set and non-null.
     */
    void bindProductDetails() {
        String urls = product.getAllPhotoUrls();
        if (!TextUtils.isEmpty(urls)) {
            // Photo URLs are stored joined by "&&&".
            final String[] arrImageUrls = urls.split("&&&");
            ImagePagerAdapter adapter = new ImagePagerAdapter(ProductDetailsActivity.this, R.layout.pager_item, arrImageUrls);
            viewPager.setClipChildren(false);
            // With clipChildren off, a negative page margin lets neighbouring pages overlap into
            // view. On a 1920-pixel-tall screen the margin is -320 and the pager height, set next,
            // is 768.
            viewPager.setPageMargin(-ScreenUtils.getScreenHeight(this) / 6);
            viewPager.getLayoutParams().height = (int) ((ScreenUtils.getScreenHeight(this) * 0.4f));

            viewPager.setAdapter(adapter);
            // The indicator is looked up by id here rather than injected, and it is only bound
            // when the listing has photos.
            CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
            circlePageIndicator.setFillColor(getResources().getColor(R.color.primary_green));
            circlePageIndicator.setStrokeColor(getResources().getColor(R.color.white));
            circlePageIndicator.setViewPager(viewPager);
        }

        // Selecting the view lets a marquee ellipsis, if the layout sets one, scroll the title.
        tvProductName.setSelected(true);
        tvProductName.setText(product.getTitle());
        // Each label line is the localized label followed by the value inside a colored font tag,
        // rendered by Html.fromHtml. Values are inserted as given.
        tvCondition.setText(Html.fromHtml(getResources().getString(R.string.condition) + " <font color='#40dead'>" + product.getConditionName() + "</font>"));
        // The rendered text of tvPrice is reused by shareProductLink, so the shared message
        // carries the label and the dollar-prefixed price.
        tvPrice.setText(Html.fromHtml(getResources().getString(R.string.price) + " <font color='#40dead'>$" + product.getPrice() + "</font>"));
        tvQuantity.setText(Html.fromHtml(getResources().getString(R.string.quantity) + " <font color='#40dead'>" + product.getQuantity() + "</font>"));
        // Formats with the default locale, so the month abbreviation follows the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        tvPostedTime.setText(Html.fromHtml(getResources().getString(R.string.posted_at) + " <font color='#40dead'>" + sdf.format(product.getRelistedDate()) + "</font>"));
        tvDescription.setText(product.getDescription());
    }

    /**
     * Looks for an existing chat room for this listing between its seller and the signed-in buyer.
     * The room tasks call it from doInBackground, the query itself runs through
     * getFirstInBackground, and ChatRoomCallback opens the message screen whether or not a room is
     * found.
     */
    void loadChatRoom() {
        UserProfile seller = product.getSeller();
        ParseQuery<ChatRoom> queryChatRoom = ChatRoom.createQuery();
        queryChatRoom.whereEqualTo("listingId", product);
        queryChatRoom.whereEqualTo("seller", seller);
        queryChatRoom.whereEqualTo("buyer", UserProfile.getCurrentUser());
        queryChatRoom.getFirstInBackground(new ChatRoomCallback(this));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Moves the pager container down by half the scroll to give a parallax effect. Integer
        // division truncates, so a scrollY of 301 gives a translation of 150.
        com.nineoldandroids.view.ViewHelper.setTranslationY(flViewPager, scrollY / 2);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onSuccess(Object o) {
        // Casts the callback result to a share result before showing the toast.
        showShareSuccess((Sharer.Result) o);
    }

    public void showShareSuccess(Sharer.Result result) {
        Toast.makeText(this, getResources().getString(R.string.msg_share_product_ok), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException exception) {

    }

    public void showImageDetails(final String urlImage) {
        // The overlay opens even for an empty url, and then shows whatever ivImageDetails already
        // holds. ImageDetailsTarget resizes the view once Glide delivers the image.
        llImageDetails.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(urlImage)) {
            Glide.with(this)
                    .load(urlImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(new ImageDetailsTarget(this, ivImageDetails));
        }
        photoAttacher.update();
    }

    @OnClick(R.id.ll_user_info)
    void onUserInfoClicked() {
        // SellerInfoTask sets sellerDisplayName together with sellerId and sellerAvatarUrl, so an
        // empty name here is treated as seller data not having arrived yet.
        if (!TextUtils.isEmpty(sellerDisplayName)) {
            Intent intent = new Intent(ProductDetailsActivity.this, UserListingActivity.class);
            intent.putExtra("seller_name", sellerDisplayName);
            intent.putExtra("seller_id", sellerId);
            intent.putExtra("seller_profile_image_url", sellerAvatarUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.msg_user_info_is_being_loaded), Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.iv_share_fb)
    void shareProductLink() {
        String url = String.format("http://www.listings.example/product/%s", product.getObjectId());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
        // The shared text is the description, the rendered price line from tvPrice and the listing
        // URL, one per line. The chooser lists every app that handles plain text.
        intent.putExtra(Intent.EXTRA_TEXT, product.getDescription() + "\n" + tvPrice.getText().toString() + "\n" + url);
        startActivity(Intent.createChooser(intent, "How do you want to share?"));
    }

    @OnClick(R.id.iv_send_message)
    void openPrivateMessagePage() {
        // Checks in order: the listing is loaded, the viewer is signed in (otherwise the login
        // screen opens), the viewer is not the seller (otherwise a toast), and then regular users
        // go straight to the room lookup while others need a verified email. Both room tasks run
        // the same loadChatRoom.
        if (product != null) {
            if (UserProfile.getCurrentUser() != null) {
                if (!UserProfile.getCurrentUser().getObjectId().equals(product.getSeller().getObjectId())) {
                    if (((UserProfile) UserProfile.getCurrentUser()).isRegularUser()) {
                        new RegularUserRoomTask(this, this, "Checking...", true).execute();
                    } else {
                        if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
                            new VerifiedUserRoomTask(this, this, "Checking...", true).execute();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.msg_please_verify_email), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.msg_you_can_not_send_private_message_to_yourself), Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @OnClick(R.id.iv_customer_report)
    void onCustomerReportClicked() {
        // Uses the same gate as messaging but without the own-listing check, so sellers can report
        // their own listing. Both allowed branches build the same CustomerReportActivity intent
        // with the listing, distance and seller extras.
        if (product != null) {
            if (UserProfile.getCurrentUser() != null) {
                if (((UserProfile) UserProfile.getCurrentUser()).isRegularUser()) {
                    Intent intent = new Intent(this, CustomerReportActivity.class);
                    intent.putExtra("product_id", product.getObjectId());
                    intent.putExtra("product_name", product.getTitle());
                    intent.putExtra("product_description", product.getDescription());
                    intent.putExtra("product_distance", distance);
                    intent.putExtra("product_price", product.getPrice());
                    intent.putExtra("product_images", product.getFirstPhotoUrl());

                    intent.putExtra("seller_name", sellerDisplayName);
                    intent.putExtra("seller_id", sellerId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
                        Intent intent = new Intent(this, CustomerReportActivity.class);
                        intent.putExtra("product_id", product.getObjectId());
                        intent.putExtra("product_name", product.getTitle());
                        intent.putExtra("product_description", product.getDescription());
                        intent.putExtra("product_distance", distance);
                        intent.putExtra("product_price", product.getPrice());
                        intent.putExtra("product_images", product.getFirstPhotoUrl());

                        intent.putExtra("seller_name", sellerDisplayName);
                        intent.putExtra("seller_id", sellerId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.msg_please_verify_email), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @OnClick(R.id.tv_comment)
    void onCommentClicked() {
        if (product != null) {
            if (UserProfile.getCurrentUser() != null) {
                if (((UserProfile) UserProfile.getCurrentUser()).isRegularUser()) {
                    Intent intent = new Intent(this, CommentsActivity.class);
                    intent.putExtra("product_id", product.getObjectId());
                    intent.putExtra("product_name", product.getTitle());
                    intent.putExtra("product_description", product.getDescription());
                    intent.putExtra("product_distance", distance);
                    intent.putExtra("product_price", product.getPrice());
                    intent.putExtra("product_images", product.getFirstPhotoUrl());

                    // When SellerInfoTask has not yet set sellerId, the id comes from the
                    // product's seller pointer and is stored back into the field.
                    if (TextUtils.isEmpty(sellerId)) {
                        sellerId = product.getSeller().getObjectId();
                    }
                    intent.putExtra("seller_id", sellerId);

                    startActivity(intent);
                    // Comments slide in from the bottom, unlike the other screens opened here.
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                } else {
                    if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
                        Intent intent = new Intent(this, CommentsActivity.class);
                        intent.putExtra("product_id", product.getObjectId());
                        intent.putExtra("product_name", product.getTitle());
                        intent.putExtra("product_description", product.getDescription());
                        intent.putExtra("product_distance", distance);
                        intent.putExtra("product_price", product.getPrice());
                        intent.putExtra("product_images", product.getFirstPhotoUrl());

                        if (TextUtils.isEmpty(sellerId)) {
                            sellerId = product.getSeller().getObjectId();
                        }
                        intent.putExtra("seller_id", sellerId);

                        startActivity(intent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.msg_please_verify_email), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the Facebook SDK so that its registered callbacks can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen image overlay. Only a press with the overlay hidden
        // leaves the screen, with the right-slide animation.
        if (llImageDetails.getVisibility() == View.VISIBLE) {
            llImageDetails.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the parallax offset so the pager container matches the restored scroll
        // position.
        int scrollY = scrvDetails.getCurrentScrollY();
        onScrollChanged(scrollY, false, false);
    }

    static class ProductFetchCallback implements GetCallback<Product>
    {
        final ProductDetailsActivity activity;

        ProductFetchCallback(final ProductDetailsActivity activity) {
            this.activity = activity;
        }

        public void onProductFetched(final Product product, final ParseException ex) {
            // The spinner hides on success and failure alike.
            this.activity.progressBar.setVisibility(View.GONE);
            if (ex != null) {
                Logger.log("ProductDetailsActivity", ex.getMessage());
                return;
            }
            // product is stored before both calls because loadSellerInfo's task and
            // bindProductDetails read it from the activity.
            this.activity.product = product;
            this.activity.loadSellerInfo();
            this.activity.bindProductDetails();
        }

        @Override
        public void done(final Product product, final ParseException ex) {
            onProductFetched(product, ex);
        }
    }

    /**
     * Loads the seller details and the viewer's distance to the listing in the background, then
     * applies them to the views on the main thread.
     */
    static class SellerInfoTask extends LoadingTask
    {
        final ProductDetailsActivity activity;

        SellerInfoTask(final ProductDetailsActivity activity, final Context context, final boolean cancelable) {
            super(context, cancelable);
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            if (this.activity.product != null) {
                UserProfile userProfile;
                try {
                    // fetchIfNeeded may go to the network, which is why it runs here. If it
                    // throws, the seller fields keep their old values and the distance is still
                    // computed.
                    userProfile = (UserProfile) this.activity.product.fetchIfNeeded().getParseUser("seller");
                }
                catch (ParseException ex) {
                    ex.printStackTrace();
                    userProfile = null;
                }
                if (userProfile != null) {
                    this.activity.sellerId = userProfile.getObjectId();
                    this.activity.sellerAvatarUrl = this.activity.product.getUserImageUrl(userProfile);
                    this.activity.sellerDisplayName = userProfile.getDisplayName();
                }
                final ParseGeoPoint parseGeoPoint = this.activity.product.getParseGeoPoint("position");
                // Saved preference coordinates win. Otherwise the current user's stored position is
                // used. Signed out, or signed in with no position, there is none and the distance
                // stays 0.
                ParseGeoPoint userPosition = new ParseGeoPoint();
                final String latitude = Prefs.getString("latitude", "");
                final String longitude = Prefs.getString("longitude", "");
                if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                    userPosition = null;
                    if (UserProfile.getCurrentUser() != null) {
                        userPosition = UserProfile.getCurrentUser().getParseGeoPoint("position");
                    }
                }
                else {
                    // The stored strings go through Double.parseDouble, so "40.7" becomes 40.7 and
                    // a non-numeric value throws NumberFormatException.
                    userPosition.setLatitude(Double.parseDouble(latitude));
                    userPosition.setLongitude(Double.parseDouble(longitude));
                }
                if (userPosition != null && parseGeoPoint != null) {
                    // distanceInMilesTo returns a double, so for example 2.7 miles is stored as 2.
                    this.activity.distance = (int)userPosition.distanceInMilesTo(parseGeoPoint);
                }
            }
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(this.activity.sellerAvatarUrl)) {
                Glide.with(this.activity.getApplicationContext()).load(this.activity.sellerAvatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(this.activity.ivSellerAvatar);
            }
            this.activity.tvSellerName.setSelected(true);
            this.activity.tvSellerName.setText(this.activity.sellerDisplayName);
            // Only values above 1 use the plural string, so 0 and 1 both take the singular one.
            // The number is placed directly in front of the string.
            if (this.activity.distance > 1) {
                this.activity.tvDistance.setText(this.activity.distance + this.activity.getResources().getString(R.string.miles));
            }
            else {
                this.activity.tvDistance.setText(this.activity.distance + this.activity.getResources().getString(R.string.mile));
            }
            // The message icon shows only once the seller is known, and the report icon only for
            // signed-in users.
            this.activity.ivShareFacebook.setVisibility(View.VISIBLE);
            this.activity.ivSendMessage.setVisibility(this.activity.sellerId != null ? View.VISIBLE : View.GONE);
            if (UserProfile.getCurrentUser() != null) {
                this.activity.ivCustomerReport.setVisibility(View.VISIBLE);
                return;
            }
            this.activity.ivCustomerReport.setVisibility(View.GONE);
        }
    }

    static class RegularUserRoomTask extends LoadingTask
    {
        final ProductDetailsActivity activity;

        /**
         * Gets the caller's message, "Checking...", for LoadingTask. doInBackground only starts
         * the chat room query, so the task can finish before ChatRoomCallback runs.
         * VerifiedUserRoomTask below does the same.
         */
        RegularUserRoomTask(final ProductDetailsActivity activity, final Context context, final String message, final boolean cancelable) {
            super(context, message, cancelable);
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            this.activity.loadChatRoom();
            return super.doInBackground(params);
        }
    }

    static class VerifiedUserRoomTask extends LoadingTask
    {
        final ProductDetailsActivity activity;

        VerifiedUserRoomTask(final ProductDetailsActivity activity, final Context context, final String message, final boolean cancelable) {
            super(context, message, cancelable);
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            this.activity.loadChatRoom();
            return super.doInBackground(params);
        }
    }

    static class ImageDetailsTarget extends GlideDrawableImageViewTarget
    {
        final ProductDetailsActivity activity;

        ImageDetailsTarget(final ProductDetailsActivity activity, final ImageView imageView) {
            super(imageView);
            this.activity = activity;
        }

        // Fits the loaded image into 90% of the screen, keeping its aspect ratio.
        @Override
        public void onResourceReady(final GlideDrawable resource, final GlideAnimation animation) {
            super.onResourceReady(resource, animation);
            final int intrinsicWidth = resource.getIntrinsicWidth();
            final int intrinsicHeight = resource.getIntrinsicHeight();
            final float heightOverWidth = 1.0f * intrinsicHeight / intrinsicWidth;
            final int screenHeight = ScreenUtils.getScreenHeight(this.activity);
            // Portrait images are sized by height, and all others, square ones included, by width.
            // For example a 600 by 1200 image on a 1920-pixel-tall screen becomes 1728 tall and
            // 864 wide.
            if (intrinsicHeight > intrinsicWidth) {
                final int targetHeight = (int)(screenHeight * 0.9f);
                this.activity.ivImageDetails.getLayoutParams().height = targetHeight;
                this.activity.ivImageDetails.getLayoutParams().width = (int)(targetHeight / heightOverWidth);
                return;
            }
            final int screenWidth = ScreenUtils.getScreenWidth(this.activity);
            final float widthOverHeight = 1.0f * intrinsicWidth / intrinsicHeight;
            // For example a 1200 by 600 image on a 1080-pixel-wide screen becomes 972 wide and 486
            // tall.
            final int targetWidth = (int)(screenWidth * 0.9f);
            this.activity.ivImageDetails.getLayoutParams().height = (int)(targetWidth / widthOverHeight);
            this.activity.ivImageDetails.getLayoutParams().width = targetWidth;
        }
    }

    static class ChatRoomCallback implements GetCallback<ChatRoom>
    {
        final ProductDetailsActivity activity;

        ChatRoomCallback(final ProductDetailsActivity activity) {
            this.activity = activity;
        }

        public void onChatRoomFetched(final ChatRoom chatRoom, final ParseException ex) {
            // ex is not consulted. A found room adds "roomId" to the extras, and any other
            // outcome, whether no match or a failed query, opens the same screen with the same
            // extras but no room id.
            if (chatRoom != null) {
                final Intent intent = new Intent(this.activity, PrivateMessageFromProductDetailsActivity.class);
                intent.putExtra("roomId", chatRoom.getObjectId());
                intent.putExtra("product_id", this.activity.product.getObjectId());
                intent.putExtra("product_name", this.activity.product.getTitle());
                intent.putExtra("product_description", this.activity.product.getDescription());
                intent.putExtra("product_distance", this.activity.distance);
                intent.putExtra("product_price", this.activity.product.getPrice());
                intent.putExtra("product_images", this.activity.product.getFirstPhotoUrl());
                intent.putExtra("seller_name", this.activity.sellerDisplayName);
                intent.putExtra("seller_id", this.activity.sellerId);
                this.activity.startActivity(intent);
                this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            }
            final Intent intent = new Intent(this.activity, PrivateMessageFromProductDetailsActivity.class);
            intent.putExtra("product_id", this.activity.product.getObjectId());
            intent.putExtra("product_name", this.activity.product.getTitle());
            intent.putExtra("product_description", this.activity.product.getDescription());
            intent.putExtra("product_distance", this.activity.distance);
            intent.putExtra("product_price", this.activity.product.getPrice());
            intent.putExtra("product_images", this.activity.product.getFirstPhotoUrl());
            intent.putExtra("seller_name", this.activity.sellerDisplayName);
            intent.putExtra("seller_id", this.activity.sellerId);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        @Override
        public void done(final ChatRoom chatRoom, final ParseException ex) {
            onChatRoomFetched(chatRoom, ex);
        }
    }
}
