/*
 * Binds CommentsActivity's view fields to their layout views by id and wires two click handlers:
 * the hide-comments text calls onBackClicked and the send button calls postComment. Every lookup
 * is required, and ButterKnife raises an error quoting the given field description when an id is
 * missing, so inject must run after the activity's content view is set. reset nulls the same
 * fields so the activity no longer holds the views.
 */
package com.quabelix.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quabelix.R;
import com.wang.avi.AVLoadingIndicatorView;

public class CommentsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentsActivity target, Object source) {
    View view;
    // The view is kept in a local so it can be cast into the field and also receive the click
    // listener. The listener captures target, which is why that parameter is final.
    view = finder.findRequiredView(source, R.id.tv_hide_comments, "field 'tvHideComments' and method 'hideComments'");
    target.hideCommentsView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onBackClicked();
        }
      });
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.commentsList = (ListView) finder.findRequiredView(source, R.id.lv_comments, "field 'lvComments'");
    target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.commentEdit = (EditText) finder.findRequiredView(source, R.id.edt_comments, "field 'edtComment'");
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'postComment'");
    target.sendButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.postComment();
        }
      });
    target.productImageView = (ImageView) finder.findRequiredView(source, R.id.iv_product_image, "field 'ivProductPhoto'");
    target.productNameView = (TextView) finder.findRequiredView(source, R.id.tv_product_name, "field 'tvProductName'");
    target.productDescriptionView = (TextView) finder.findRequiredView(source, R.id.tv_product_description, "field 'tvProductDescription'");
    target.priceView = (TextView) finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.distanceView = (TextView) finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
    target.progressBarProduct = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar_product, "field 'progressBarProduct'");
  }

  /**
   * Clears every field that inject set, in the same order. The click listeners already attached
   * stay on the views.
   */
  public static void reset(CommentsActivity target) {
    target.hideCommentsView = null;
    target.swipeRefreshLayout = null;
    target.commentsList = null;
    target.progressBar = null;
    target.commentEdit = null;
    target.sendButton = null;
    target.productImageView = null;
    target.productNameView = null;
    target.productDescriptionView = null;
    target.priceView = null;
    target.distanceView = null;
    target.progressBarProduct = null;
  }
}
