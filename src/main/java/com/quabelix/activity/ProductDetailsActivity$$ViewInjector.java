/*
 * Connects the product-details layout to ProductDetailsActivity. inject looks up each view by id
 * under the given root, stores it in the matching activity field and attaches click listeners to
 * five of those views, while reset nulls the same fields. The activity calls ButterKnife.inject
 * right after setContentView, so every id must already be in the inflated layout. Each listener is
 * a small static class that keeps the activity and, on click, calls one no-argument activity
 * method, ignoring the clicked view.
 */
package com.quabelix.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.wang.avi.AVLoadingIndicatorView;

public class ProductDetailsActivity$$ViewInjector
{
    /**
     * source is the root that finder searches. Every lookup is required, so a missing id throws, and
     * the quoted description in the message names the field or method involved.
     */
    public static void inject(final ButterKnife.Finder finder, final ProductDetailsActivity productDetailsActivity, final Object source) {
        productDetailsActivity.header = (Header)finder.findRequiredView(source, R.id.header, "field 'header'");
        // For clickable views one lookup serves both the field and the handler. The view is cast
        // into the field first, so a view of the wrong type throws ClassCastException before any
        // listener is attached.
        View requiredView = finder.findRequiredView(source, R.id.ll_user_info, "field 'llUserInfo' and method 'onUserInfoClicked'");
        productDetailsActivity.llUserInfo = (LinearLayout)requiredView;
        requiredView.setOnClickListener(new UserInfoClickListener(productDetailsActivity));
        productDetailsActivity.ivSellerAvatar = (ImageView)finder.findRequiredView(source, R.id.iv_seller_avatar, "field 'ivSellerAvatar'");
        productDetailsActivity.tvSellerName = (TextView)finder.findRequiredView(source, R.id.tv_seller_name, "field 'tvSellerName'");
        productDetailsActivity.tvDistance = (TextView)finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
        // requiredView is reused for every clickable lookup. This one, the message and report
        // icons, and the comment text all follow the same find, cast and attach order.
        requiredView = finder.findRequiredView(source, R.id.iv_share_fb, "field 'ivShareFacebook' and method 'shareProductLink'");
        productDetailsActivity.ivShareFacebook = (ImageView)requiredView;
        requiredView.setOnClickListener(new ShareClickListener(productDetailsActivity));
        requiredView = finder.findRequiredView(source, R.id.iv_send_message, "field 'ivSendMessage' and method 'openPrivateMessagePage'");
        productDetailsActivity.ivSendMessage = (ImageView)requiredView;
        requiredView.setOnClickListener(new SendMessageClickListener(productDetailsActivity));
        requiredView = finder.findRequiredView(source, R.id.iv_customer_report, "field 'ivCustomerReport' and method 'onCustomerReportClicked'");
        productDetailsActivity.ivCustomerReport = (ImageView)requiredView;
        requiredView.setOnClickListener(new CustomerReportClickListener(productDetailsActivity));
        // flViewPager is the container the activity translates on scroll, and viewPager inside it
        // is the pager that bindProductDetails resizes and fills.
        productDetailsActivity.flViewPager = (RelativeLayout)finder.findRequiredView(source, R.id.fl_view_pager, "field 'flViewPager'");
        productDetailsActivity.viewPager = (ViewPager)finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
        productDetailsActivity.scrvDetails = (ObservableScrollView)finder.findRequiredView(source, R.id.scrv_details, "field 'scrvDetails'");
        productDetailsActivity.tvProductName = (TextView)finder.findRequiredView(source, R.id.tv_product_name, "field 'tvProductName'");
        productDetailsActivity.tvCondition = (TextView)finder.findRequiredView(source, R.id.tv_condition, "field 'tvCondition'");
        productDetailsActivity.tvPrice = (TextView)finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
        productDetailsActivity.tvQuantity = (TextView)finder.findRequiredView(source, R.id.tv_quantity, "field 'tvQuantity'");
        productDetailsActivity.tvPostedTime = (TextView)finder.findRequiredView(source, R.id.tv_posted_time, "field 'tvPostedTime'");
        productDetailsActivity.tvDescription = (TextView)finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
        productDetailsActivity.progressBar = (AVLoadingIndicatorView)finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        productDetailsActivity.llImageDetails = (LinearLayout)finder.findRequiredView(source, R.id.ll_image_details, "field 'llImageDetails'");
        productDetailsActivity.ivImageDetails = (ImageView)finder.findRequiredView(source, R.id.iv_details, "field 'ivImageDetails'");
        // Lookup order only decides which missing id is reported first, since the first failing
        // findRequiredView stops inject and leaves the remaining fields unset.
        requiredView = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComments' and method 'onCommentClicked'");
        productDetailsActivity.tvComments = (TextView)requiredView;
        requiredView.setOnClickListener(new CommentClickListener(productDetailsActivity));
    }
    
    /**
     * Clears all 21 fields set by inject so the activity stops referencing its views. Listeners
     * already attached to those views are left in place, and non-view state such as the product or
     * seller data is untouched.
     */
    public static void reset(final ProductDetailsActivity productDetailsActivity) {
        productDetailsActivity.header = null;
        productDetailsActivity.llUserInfo = null;
        productDetailsActivity.ivSellerAvatar = null;
        productDetailsActivity.tvSellerName = null;
        productDetailsActivity.tvDistance = null;
        productDetailsActivity.ivShareFacebook = null;
        productDetailsActivity.ivSendMessage = null;
        productDetailsActivity.ivCustomerReport = null;
        productDetailsActivity.flViewPager = null;
        productDetailsActivity.viewPager = null;
        productDetailsActivity.scrvDetails = null;
        productDetailsActivity.tvProductName = null;
        productDetailsActivity.tvCondition = null;
        productDetailsActivity.tvPrice = null;
        productDetailsActivity.tvQuantity = null;
        productDetailsActivity.tvPostedTime = null;
        productDetailsActivity.tvDescription = null;
        productDetailsActivity.progressBar = null;
        productDetailsActivity.llImageDetails = null;
        productDetailsActivity.ivImageDetails = null;
        productDetailsActivity.tvComments = null;
    }

    /**
     * Opens the seller's listings through onUserInfoClicked. Like the four listeners below, it
     * holds a strong reference to the activity for as long as the view keeps the listener.
     */
    static final class UserInfoClickListener implements View.OnClickListener
    {
        final ProductDetailsActivity activity;

        UserInfoClickListener(final ProductDetailsActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs as an ordinary click callback on the main thread, so onUserInfoClicked can start
         * activities directly.
         */
        public void onClick(final View view) {
            this.activity.onUserInfoClicked();
        }
    }

    /**
     * Routes taps on the share icon to shareProductLink, which builds a plain-text share intent.
     */
    static final class ShareClickListener implements View.OnClickListener
    {
        final ProductDetailsActivity activity;

        ShareClickListener(final ProductDetailsActivity activity) {
            this.activity = activity;
        }

        public void onClick(final View view) {
            this.activity.shareProductLink();
        }
    }

    /**
     * Routes taps on the message icon to openPrivateMessagePage, which checks sign-in and
     * verification before any chat room lookup.
     */
    static final class SendMessageClickListener implements View.OnClickListener
    {
        final ProductDetailsActivity activity;

        SendMessageClickListener(final ProductDetailsActivity activity) {
            this.activity = activity;
        }

        public void onClick(final View view) {
            this.activity.openPrivateMessagePage();
        }
    }

    /**
     * Routes taps on the report icon to onCustomerReportClicked.
     */
    static final class CustomerReportClickListener implements View.OnClickListener
    {
        final ProductDetailsActivity activity;

        CustomerReportClickListener(final ProductDetailsActivity activity) {
            this.activity = activity;
        }

        public void onClick(final View view) {
            this.activity.onCustomerReportClicked();
        }
    }

    /**
     * Routes taps on the comment text to onCommentClicked. The clicked view argument is not used
     * by any of these listeners.
     */
    static final class CommentClickListener implements View.OnClickListener
    {
        final ProductDetailsActivity activity;

        CommentClickListener(final ProductDetailsActivity activity) {
            this.activity = activity;
        }

        public void onClick(final View view) {
            this.activity.onCommentClicked();
        }
    }
}
