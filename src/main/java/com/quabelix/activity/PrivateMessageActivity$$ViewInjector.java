/*
 * Binds the views of the private message layout to the matching PrivateMessageActivity fields and
 * attaches click handlers for the send button and the product card. reset later drops those field
 * references.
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

public class PrivateMessageActivity$$ViewInjector {
  /**
   * Each view is looked up in source by id through findRequiredView and cast to the field's type.
   * The text argument names the field or method in the error raised when an id is missing, so a
   * layout without one of these ids fails here rather than later with a null field.
   */
  public static void inject(Finder finder, final PrivateMessageActivity target, Object source) {
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.productImage = (ImageView) finder.findRequiredView(source, R.id.iv_product_image, "field 'ivProductPhoto'");
    target.productName = (TextView) finder.findRequiredView(source, R.id.tv_product_name, "field 'tvProductName'");
    target.productDescription = (TextView) finder.findRequiredView(source, R.id.tv_product_description, "field 'tvProductDescription'");
    target.price = (TextView) finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
    target.distance = (TextView) finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
    target.chatList = (ListView) finder.findRequiredView(source, R.id.lv_chats, "field 'lvChat'");
    target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.chatBox = (LinearLayout) finder.findRequiredView(source, R.id.lnl_chat_box, "field 'lnlChatBox'");
    target.messageInput = (EditText) finder.findRequiredView(source, R.id.edt_report_message, "field 'edtChat'");
    View view;
    // The send button is both stored and given a listener, so one lookup serves both. A tap calls
    // sendMessage on the target.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendMessage'");
    target.sendButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.sendMessage();
        }
      });
    // The product card is looked up only to attach its listener and is kept in no field, which is
    // why reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.card_view_product, "method 'openDetailPage'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.openDetailPage();
        }
      });
  }

  /**
   * Clears the fields that inject set so the activity stops holding the views. The click listeners
   * attached in inject stay on the views.
   */
  public static void reset(PrivateMessageActivity target) {
    target.header = null;
    target.productImage = null;
    target.productName = null;
    target.productDescription = null;
    target.price = null;
    target.distance = null;
    target.chatList = null;
    target.progressBar = null;
    target.swipeRefreshLayout = null;
    target.chatBox = null;
    target.messageInput = null;
    target.sendButton = null;
  }
}
