/*
 * Shows the comments posted on one product under a header describing that product, and lets the
 * signed-in user add a comment. onCreate injects the views, then setupView builds the header. It
 * fills the header from intent extras or, when the screen was opened from a notification, by
 * fetching the product by id. setupView then binds the adapter to the shared comments list and
 * starts the first load, after which markCommentsRead marks other users' comment activity on this
 * product as read. A posted comment is shown at once and saved with saveEventually; after a
 * successful save, a cloud function pushes a notice to the other commenters and the seller.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.quabelix.R;
import com.quabelix.adapter.UserAdapter;
import com.quabelix.cloud.CloudFunctions;
import com.quabelix.model.ActivityRecord;
import com.quabelix.model.Comment;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.receiver.NotificationReceiver;
import com.quabelix.screen.activity.LoadMessagesTask;
import com.quabelix.screen.activity.MessageQueries;
import com.quabelix.screen.activity.MessagesCallback;
import com.quabelix.util.Logger;
import com.quabelix.util.Prefs;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentsActivity extends Activity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent keys for the product header. loadProductDetails reads them only when
     * INTENT_IS_FROM_NOTIFICATION is false; otherwise the header comes from a fetch by product id.
     */
    public final static String INTENT_PRODUCT_IMAGES = "product_images";

    public final static String INTENT_PRODUCT_NAME = "product_name";

    public final static String INTENT_PRODUCT_DESCRIPTION = "product_description";

    public final static String INTENT_PRODUCT_PRICE = "product_price";

    public final static String INTENT_PRODUCT_DISTANCE = "product_distance";

    /**
     * Switches header loading, the sellerId fallback, push-open tracking and back navigation to
     * their notification paths; an absent extra means false.
     */
    public final static String INTENT_IS_FROM_NOTIFICATION = "is_from_notification";

    @InjectView(R.id.tv_hide_comments)
    TextView hideCommentsView;

    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.lv_comments)
    ListView commentsList;

    /**
     * Created in setupView together with the list it wraps, so every change to comments must be
     * followed by notifyDataSetChanged on this adapter.
     */
    UserAdapter commentAdapter;

    /**
     * Null until setupView runs. loadComments replaces its contents, postComment appends to it,
     * and sendCommentNotification reads its writers.
     */
    List<Comment> comments;

    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;

    @InjectView(R.id.edt_comments)
    EditText commentEdit;

    @InjectView(R.id.btn_send)
    Button sendButton;

    @InjectView(R.id.iv_product_image)
    ImageView productImageView;

    @InjectView(R.id.tv_product_name)
    TextView productNameView;

    @InjectView(R.id.tv_product_description)
    TextView productDescriptionView;

    @InjectView(R.id.tv_price)
    TextView priceView;

    @InjectView(R.id.tv_distance)
    TextView distanceView;

    @InjectView(R.id.progress_bar_product)
    AVLoadingIndicatorView progressBarProduct;

    /**
     * Taken from the product_id extra, or from productId when that is empty. It filters comments,
     * tags new ones, matches activity records, fills the push payload and reopens product details.
     */
    String productId;

    /**
     * Read from the seller_id extra. When the screen was opened from a notification without it,
     * the current user's id is used; sendCommentNotification sends nothing while it is empty.
     */
    private String sellerId;

    /**
     * Set from the product name extra in setupView, and from the fetched title when showProduct
     * succeeds. It starts the push alert text.
     */
    private String productName;

    @OnClick(R.id.tv_hide_comments)
    void onBackClicked() {
        // finish comes first so the exit animation applies to this closing; 0 means no enter
        // animation for the screen underneath.
        finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * True shows the centre spinner for the first load; false leaves the swipe indicator as the
     * only feedback. The list is cleared before querying and again when the results arrive, so
     * results replace the old entries rather than append to them, even when loads overlap.
     */
    private void loadComments(boolean showProgress) {
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (comments != null) {
            comments.clear();
            commentAdapter.notifyDataSetChanged();
        }
        ParseQuery<Comment> query = Comment.createQuery();
        // loadProductDetails has already read it from either extra key.
        if (TextUtils.isEmpty(productId)) {
            productId = getIntent().getStringExtra("product_id");
        }
        // Ordered oldest first, so the newest comment is last and scrollToBottom brings it into
        // view; include loads each comment's writer object in the same query.
        query.whereEqualTo("forProductId", productId);
        query.orderByAscending("createdAt");
        query.include("writer");
        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> commentList, ParseException e) {
                // Both indicators are hidden however the query ends. On error, the list stays as
                // cleared above.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (e != null) {
                    Toast.makeText(CommentsActivity.this, e.getLocalizedMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Clearing again discards anything added since the query started, such as a
                    // comment just posted. That comment returns only if the server already has it.
                    comments.clear();
                    comments.addAll(commentList);
                    commentAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            }
        });
    }

    private void markCommentsRead(){
        // Does nothing when no user is signed in. productId is already set by setupView, which
        // onCreate runs first.
        if(UserProfile.getCurrentUser()!=null) {
            Logger.log("Comment0", "on comments");
            LoadMessagesTask loadMessagesTask = new LoadMessagesTask(this, false);
            loadMessagesTask.setListener(new MessagesCallback() {
                @Override
                public void onLoaded(List<ActivityRecord> listOfActivity) {
                    Logger.log("Comment1", productId + "--" + listOfActivity.size());
                    for (ActivityRecord activity : listOfActivity) {
                        Logger.log("Comment2", activity.getActivityType().getValue());
                        // A record is marked read only when it is of type Comment (case ignored),
                        // is for this product, and was not written by the current user, so the
                        // user's own comments are left alone.
                        if (activity.getActivityType().getValue()
                                .equalsIgnoreCase("Comment") && productId
                                .equalsIgnoreCase(activity.getProduct().getObjectId()) && !activity.getFromUser()
                                .getObjectId().equalsIgnoreCase(UserProfile.getCurrentUser().getObjectId())) {
                            Logger.log("Comment3", "Readed");
                            try {
                                // markRead runs inside the callback, one record at a time. A
                                // failure is printed and the loop moves on to the next record.
                                MessageQueries.markRead(activity);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(ParseException e) {
                    // Load failures are only logged, and the screen carries on without marking
                    // anything.
                    Logger.log("Comment what wrong?", e.getMessage());

                }
            });
            loadMessagesTask.execute();
        }
    }


    private void loadProductDetails() {
        // The product image is made square at a quarter of the screen width: a 1080-pixel-wide
        // screen gives 270 by 270.
        productImageView.getLayoutParams().width = ScreenUtils.getScreenWidth(this) / 4;
        productImageView.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 4;
        Intent extras = getIntent();
        if (extras != null) {
            boolean isFromNotification = extras.getBooleanExtra(INTENT_IS_FROM_NOTIFICATION,
                    false);
            // The id is read on both paths because loadComments and the fetch below need it.
            productId = extras.getStringExtra("product_id");
            if (TextUtils.isEmpty(productId)) {
                productId = extras.getStringExtra("productId");
            }
            if (!isFromNotification) {
                String productImageUrl = extras.getStringExtra(INTENT_PRODUCT_IMAGES);
                String productNameStr = extras.getStringExtra(INTENT_PRODUCT_NAME);
                String productDescStr = extras.getStringExtra(INTENT_PRODUCT_DESCRIPTION);
                // Missing price and distance default to 0. Price is shown by float concatenation,
                // so 12.5 shows as 12.5 and 12 as 12.0; distance is an int followed by the miles
                // string.
                float price = extras.getFloatExtra(INTENT_PRODUCT_PRICE, 0);
                int distance = extras.getIntExtra(INTENT_PRODUCT_DISTANCE, 0);
                if (!TextUtils.isEmpty(productImageUrl)) {
                    Glide.with(this).load(productImageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop().crossFade().into(productImageView);
                }
                productNameView.setText(productNameStr);
                productDescriptionView.setText(productDescStr);
                priceView.setText(price + "");
                distanceView.setText(distance + " " + getResources().getString(R.string.miles));
            } else {
                // The product spinner stays visible until showProduct hides it, either on error or
                // once the image loads, fails or turns out to be absent.
                progressBarProduct.setVisibility(View.VISIBLE);
                ParseQuery<Product> q = Product.createQuery();
                // getFirstInBackground reports a ParseException when no product has this id, and
                // showProduct handles that on its error branch.
                q.whereEqualTo("objectId", productId);
                q.getFirstInBackground(new GetCallback<Product>() {
                    @Override
                    public void done(Product product, ParseException e) {
                        showProduct(product, e);
                    }
                });
            }
        }
    }

    /**
     * Callback for the by-id product fetch. On error it only logs and hides the product spinner,
     * and the views keep their layout values. The fetched name is kept for the comment push.
     */
    private void showProduct(Product product, ParseException e) {
        if (e != null) {
            progressBarProduct.setVisibility(View.GONE);
            Logger.log("Exception", e.getMessage());
        } else {
            String productImageUrl = product.getFirstPhotoUrl();
            String productNameStr = product.getTitle();
            productName = productNameStr;
            String productDescStr = product.getDescription();
            float price = product.getPrice();
            ParseGeoPoint productPosition = product.getParseGeoPoint("position");
            ParseGeoPoint position = new ParseGeoPoint();
            // Saved latitude and longitude take priority, but only when both are non-empty.
            // Otherwise the signed-in user's stored position is used, and with no user the
            // default-constructed point stays.
            String latitudeStr = Prefs.getString("latitude", "");
            String longitudeStr = Prefs.getString("longitude", "");
            if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                position.setLatitude(Double.parseDouble(latitudeStr));
                position.setLongitude(Double.parseDouble(longitudeStr));
            } else {
                if (UserProfile.getCurrentUser() != null) {
                    position = UserProfile.getCurrentUser().getParseGeoPoint("position");
                }
            }
            if (position != null && productPosition != null) {
                // The int cast truncates toward zero, so 3.9 miles shows as 3. If either point is
                // null, the distance view keeps its current text.
                int distance = (int) position.distanceInMilesTo(productPosition);
                distanceView.setText(distance + " " + getResources().getString(R.string.miles));
            }
            productNameView.setText(productNameStr);
            productDescriptionView.setText(productDescStr);
            priceView.setText(price+"");
            if (!TextUtils.isEmpty(productImageUrl)) {
                Glide.with(this).load(productImageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().crossFade()
                        .into(new GlideDrawableImageViewTarget(productImageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                    GlideAnimation animation) {
                                // The product spinner is hidden only once this overridden callback
                                // runs after super.onResourceReady.
                                super.onResourceReady(resource, animation);
                                progressBarProduct.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // Hiding the spinner on failure as well keeps it from showing
                                // indefinitely when the image cannot load.
                                super.onLoadFailed(e, errorDrawable);
                                progressBarProduct.setVisibility(View.GONE);
                            }
                        });
            } else {
                // With no photo URL, the image is cleared and the spinner hidden at once, since no
                // Glide callback will run.
                productImageView.setImageDrawable(null);
                progressBarProduct.setVisibility(View.GONE);
            }
        }
    }

    private void setupView() {
        // Runs first so that productId is set before loadComments queries by it.
        loadProductDetails();

        Intent intent = getIntent();
        if(intent != null) {
            sellerId = intent.getStringExtra("seller_id");
            // Read again here because loadProductDetails only displays the name; this copy feeds
            // the push alert.
            productName = intent.getStringExtra(INTENT_PRODUCT_NAME);
            boolean comesFromNotification = intent.getBooleanExtra(INTENT_IS_FROM_NOTIFICATION, false);
            if(comesFromNotification && (TextUtils.isEmpty(sellerId)) && UserProfile.getCurrentUser() != null) {
                sellerId = UserProfile.getCurrentUser().getObjectId();
            }
            // Track the push notification open
            if(comesFromNotification && NotificationReceiver.lastPushIntent != null) {
                // lastPushIntent is shared static state, and clearing it after tracking keeps the
                // same push open from being counted again.
                ParseAnalytics.trackAppOpenedInBackground(NotificationReceiver.lastPushIntent);
                NotificationReceiver.lastPushIntent = null;
            }
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.primary_green);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The list must exist and be bound before loadComments runs, because its callback clears
        // and refills this list.
        comments = new ArrayList<>();
        commentAdapter = new UserAdapter(this, R.layout.list_item_comment, comments);
        commentsList.setAdapter(commentAdapter);

        loadComments(true);
    }

    final void scrollToBottom() {
        // The guard avoids scrolling to -1 on an empty list. With 5 comments, the target is
        // position 4.
        if(comments.size() > 0) {
            commentsList.smoothScrollToPosition(commentAdapter.getCount() - 1);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Passes false so only the swipe indicator shows during a pull-to-refresh.
        loadComments(false);
    }

    @OnClick(R.id.btn_send)
    void postComment() {
        // Returns here when validateEditText rejects the field, leaving the list unchanged.
        if (!ViewUtils.validateEditText(this, commentEdit, getResources().getString(R.string.msg_add_comment))) {
            return;
        }
        String commentStr = commentEdit.getText().toString();
        Comment comment = new Comment();
        comment.setText(commentStr);
        comment.setForProductId(productId);
        comment.setWriter((UserProfile) UserProfile.getCurrentUser());
        // The comment is shown before it is saved. If the save fails, it stays in the list until
        // the next load replaces the contents.
        comments.add(comment);
        commentAdapter.notifyDataSetChanged();
        hideKeyboard(commentEdit);
        commentEdit.setText("");
        scrollToBottom();

        SaveCallback saveCallback = new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    sendCommentNotification();
                } else {
                    Toast.makeText(CommentsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        // The push goes out only after this callback reports a successful save.
        comment.saveEventually(saveCallback);
    }

    final void sendCommentNotification() {
        if(!TextUtils.isEmpty(sellerId)) {
            // Recipients are the writers of every comment in the list plus the seller, minus the
            // current user. The set removes duplicates, and the new comment's writer is the
            // current user, so that writer is dropped too.
            Set<String> exceptUserIds = new HashSet<>();
            if (comments != null) {
                for (Comment comment : comments) {
                    ParseUser writer = comment.getWriter();
                    if (writer != null) {
                        exceptUserIds.add(writer.getObjectId());
                    }
                }
            }
            exceptUserIds.add(sellerId);
            UserProfile user = (UserProfile) UserProfile.getCurrentUser();
            if (user != null) {
                exceptUserIds.remove(user.getObjectId());
            }
            // No push is sent when nobody else is left or no user is signed in.
            if(exceptUserIds.size() > 0 && user != null) {
                Map<String, String> sendData = new HashMap<>();
                // The set's text form, such as [a, b], loses its brackets and spaces to give a,b.
                // Ids come out in HashSet order, not comment order.
                String productUserId = exceptUserIds.toString();
                productUserId = productUserId.replace("[", "");
                productUserId = productUserId.replace("]", "");
                productUserId = productUserId.replace(" ", "");

                Logger.log("user id -->", productUserId);
                sendData.put("userIds", productUserId);

                sendData.put("type", "ProductComment");
                sendData.put("alert", productName + " " + getResources().getString(R.string.msg_product_has_new_comment));
                sendData.put("productId", productId);
                CloudFunctions.callFunction("pushNotificationForComment", sendData);
            }
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, back starts product details for this
        // productId and finishes this screen without the custom exit animation. Otherwise it does
        // the normal back with the push-bottom-out animation.
        Intent extra = getIntent();
        if (extra != null) {
            boolean isFromNotification = extra.getBooleanExtra(INTENT_IS_FROM_NOTIFICATION,
                    false);
            if (isFromNotification) {
                Logger.log("CommentActivity", "true");
                Intent detailIntent = new Intent(CommentsActivity.this,
                        ProductDetailsActivity.class);
                detailIntent.putExtra("product_id",
                        productId);
                startActivity(detailIntent);
                finish();
            } else {
                Logger.log("CommentActivity", "false");
                super.onBackPressed();
                overridePendingTransition(0, R.anim.push_bottom_out);
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are injected after the layout is set, setupView needs the injected
        // views and sets productId, and markCommentsRead needs productId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        ButterKnife.inject(this);
        setupView();
        markCommentsRead();
    }


}
