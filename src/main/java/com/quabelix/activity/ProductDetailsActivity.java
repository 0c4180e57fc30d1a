package com.quabelix.activity;

import android.app.Activity;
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
import com.quabelix.R;
import com.quabelix.adapter.ImagePagerAdapter;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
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
import com.parse.ParseQuery;
import com.viewpagerindicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one product fetched by id, with its seller, distance and photos, and leads on to
 * messaging, reporting and comments. Share results from the Facebook SDK arrive through the
 * callback methods.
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

    PhotoViewAttacher photoAttacher;

    Product product;
    /**
     * Whole miles, written by the seller-info task. Stays 0 when either position is missing.
     */
    int distance;

    CallbackManager callbackManager;
    private String productId;

    /**
     * These seller fields stay null until the seller-info task fills them. Click handlers use
     * sellerDisplayName to tell whether loading has finished.
     */
    String sellerAvatarUrl = null;
    String sellerDisplayName = null;
    String sellerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_details);
        // Fills every @InjectView field and click listener. Each view field is null before this
        // line.
        ButterKnife.inject(this);

        // Runs early so that callbackManager exists whenever onActivityResult forwards results to
        // it.
        initFacebook();

        // An explicit "product_id" extra wins, and a deep-link URI is the fallback. With neither,
        // nothing loads and the views are never set up.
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
            intent.getAction();
            Uri data = intent.getData();
            if (data != null) {
                String targetUrl = data.getQueryParameter("target_url");
                if (!TextUtils.isEmpty(targetUrl)) {
                    // Example: "a/b/p123" gives "p123". Trailing empty parts are dropped, so
                    // "a/b/p123/" also gives "p123", while "///" gives an empty array and null.
                    String[] arrId = targetUrl.split("/");
                    if (arrId != null && arrId.length > 0) {
                        // Also stores the id in the field, not just in the return value.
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

        // The action icons stay hidden until the seller-info task has run, which makes them
        // visible again.
        ivShareFacebook.setVisibility(View.INVISIBLE);
        ivSendMessage.setVisibility(View.INVISIBLE);
        ivCustomerReport.setVisibility(View.INVISIBLE);

        // Square avatar a sixth of the screen width wide, e.g. 1080 px wide gives 180×180.
        ivSellerAvatar.getLayoutParams().width = ScreenUtils.getScreenWidth(this) / 6;
        ivSellerAvatar.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 6;

        progressBar.setVisibility(View.VISIBLE);
        scrvDetails = (ObservableScrollView) findViewById(R.id.scrv_details);
        // Each scroll then reaches onScrollChanged.
        scrvDetails.setScrollViewCallbacks(this);

        if (!TextUtils.isEmpty(productId)) {
            ParseQuery<Product> productQuery = Product.createQuery();
            productQuery.whereEqualTo("objectId", productId);
            productQuery.getFirstInBackground(new ProductDetailsActivity$1(this));
        }

        photoAttacher = new PhotoViewAttacher(ivImageDetails);
    }

    /**
     * Requires product to be set, because the task reads it.
     */
    void loadSellerInfo() {
        new ProductDetailsActivity$2(this, this, false).execute();
    }

    void bindProductDetails() {
        String urls = product.getAllPhotoUrls();
        if (!TextUtils.isEmpty(urls)) {
            // Photo URLs are stored joined by "&&&".
            final String[] arrImageUrls = urls.split("&&&");
            ImagePagerAdapter adapter = new ImagePagerAdapter(ProductDetailsActivity.this, R.layout.pager_item, arrImageUrls);
            viewPager.setClipChildren(false);
            // The negative margin lets neighbouring pages overlap, and with clipping off they are
            // drawn past the current page. Example for a 1920 px high screen: margin -320, pager
            // height 768.
            viewPager.setPageMargin(-ScreenUtils.getScreenHeight(this) / 6);
            viewPager.getLayoutParams().height = (int) ((ScreenUtils.getScreenHeight(this) * 0.4f));

            viewPager.setAdapter(adapter);
            CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
            circlePageIndicator.setFillColor(getResources().getColor(R.color.primary_green));
            circlePageIndicator.setStrokeColor(getResources().getColor(R.color.white));
            circlePageIndicator.setViewPager(viewPager);
        }

        // Selection is needed for a marquee TextView to scroll.
        tvProductName.setSelected(true);
        tvProductName.setText(product.getTitle());
        tvCondition.setText(Html.fromHtml(getResources().getString(R.string.condition) + " <font color='#40dead'>" + product.getConditionName() + "</font>"));
        tvPrice.setText(Html.fromHtml(getResources().getString(R.string.price) + " <font color='#40dead'>$" + product.getPrice() + "</font>"));
        tvQuantity.setText(Html.fromHtml(getResources().getString(R.string.quantity) + " <font color='#40dead'>" + product.getQuantity() + "</font>"));
        // Month abbreviations follow the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        tvPostedTime.setText(Html.fromHtml(getResources().getString(R.string.posted_at) + " <font color='#40dead'>" + sdf.format(product.getRelistedDate()) + "</font>"));
        tvDescription.setText(product.getDescription());
    }

    /**
     * Finds the room for this product, its seller and the current user as buyer. The callback
     * opens the message screen whether or not a room exists.
     */
    void loadChatRoom() {
        UserProfile seller = product.getSeller();
        ParseQuery<ChatRoom> queryChatRoom = ChatRoom.createQuery();
        queryChatRoom.whereEqualTo("listingId", product);
        queryChatRoom.whereEqualTo("seller", seller);
        queryChatRoom.whereEqualTo("buyer", UserProfile.getCurrentUser());
        queryChatRoom.getFirstInBackground(new ProductDetailsActivity$6(this));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        com.nineoldandroids.view.ViewHelper.setTranslationY(flViewPager, scrollY / 2);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onSuccess(Object o) {
        // The callback interface is raw, so the result arrives as Object and is cast here.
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

    /**
     * The overlay becomes visible even when the URL is empty. Back press hides it, and the load
     * target sizes the image.
     */
    public void showImageDetails(final String urlImage) {
        llImageDetails.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(urlImage)) {
            Glide.with(this)
                    .load(urlImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(new ProductDetailsActivity$5(this, ivImageDetails));
        }
        photoAttacher.update();
    }

    @OnClick(R.id.ll_user_info)
    void onUserInfoClicked() {
        // Only the seller-info task sets the name, so an empty name means loading has not finished
        // or the seller could not be fetched.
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
        // Reads product without a null check. The icon only becomes visible after the seller task,
        // which runs once product is set.
        String url = String.format("http://www.listings.example/product/%s", product.getObjectId());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
        // Reuses the text from tvPrice, so the shared price includes its label and the "$" sign.
        intent.putExtra(Intent.EXTRA_TEXT, product.getDescription() + "\n" + tvPrice.getText().toString() + "\n" + url);
        startActivity(Intent.createChooser(intent, "How do you want to share?"));
    }

    @OnClick(R.id.iv_send_message)
    void openPrivateMessagePage() {
        // Checks run in order: product loaded, user signed in, user is not the seller, then either
        // a regular user or a verified email. Signed-out users are sent to login.
        if (product != null) {
            if (UserProfile.getCurrentUser() != null) {
                // Compares object ids rather than instances to block messaging one's own listing.
                if (!UserProfile.getCurrentUser().getObjectId().equals(product.getSeller().getObjectId())) {
                    if (((UserProfile) UserProfile.getCurrentUser()).isRegularUser()) {
                        new ProductDetailsActivity$3(this, this, "Checking...", true).execute();
                    } else {
                        if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
                            new ProductDetailsActivity$4(this, this, "Checking...", true).execute();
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
        // Same gating as messaging, minus the self check.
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

                    // Falls back to the product's seller pointer when the seller task has not
                    // filled sellerId yet.
                    if (TextUtils.isEmpty(sellerId)) {
                        sellerId = product.getSeller().getObjectId();
                    }
                    intent.putExtra("seller_id", sellerId);

                    startActivity(intent);
                    // Comments slide in from the bottom, while login keeps the left push.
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
        // Forwarded so the Facebook SDK can complete flows that return a result here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the image overlay, and only a later one leaves the screen.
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
        // Reapplies the header offset for the restored scroll position.
        int scrollY = scrvDetails.getCurrentScrollY();
        onScrollChanged(scrollY, false, false);
    }
}
