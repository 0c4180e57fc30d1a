/*
 * Binds the activity's view fields to views looked up by id in the given source, and connects the
 * send button's clicks to the activity's sendMessage. inject finds each view with
 * findRequiredView, casts it to the field's type and stores it on the target. reset sets the same
 * twelve fields back to null. inject has to run before the activity reads any of these fields.
 */
package com.quabelix.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.wang.avi.AVLoadingIndicatorView;

public class PrivateMessageFromProductDetailsActivity$$ViewInjector {
  /**
   * The quoted text passed with each id is the field description the finder uses when it reports a
   * required view that is not found.
   */
  public static void inject(Finder finder, final PrivateMessageFromProductDetailsActivity target, Object source) {
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.productImage = (ImageView) finder.findRequiredView(source, R.id.iv_product_image, "field 'ivProductPhoto'");
    target.productName = (TextView) finder.findRequiredView(source, R.id.tv_product_name, "field 'tvProductName'");
    target.productDescription = (TextView) finder.findRequiredView(source, R.id.tv_product_description, "field 'tvProductDescription'");
    target.price = (TextView) finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.distance = (TextView) finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
    target.chatList = (ListView) finder.findRequiredView(source, R.id.lv_chats, "field 'lvChat'");
    target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.swipeRefresh = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.chatBox = (LinearLayout) finder.findRequiredView(source, R.id.lnl_chat_box, "field 'lnlChatBox'");
    target.messageInput = (EditText) finder.findRequiredView(source, R.id.edt_report_message, "field 'edtChat'");
    View view;
    // One lookup serves both the sendButton field and the click listener. The listener holds the
    // final target and calls sendMessage on every click.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendMessage'");
    target.sendButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.sendMessage();
        }
      });
  }

  /**
   * Nulls each field that inject assigned. The listener set on the button view is not removed.
   */
  public static void reset(PrivateMessageFromProductDetailsActivity target) {
    target.header = null;
    target.productImage = null;
    target.productName = null;
    target.productDescription = null;
    target.price = null;
    target.distance = null;
    target.chatList = null;
    target.progressBar = null;
    target.swipeRefresh = null;
    target.chatBox = null;
    target.messageInput = null;
    target.sendButton = null;
  }
}
