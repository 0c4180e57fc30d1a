/*
 * Binds the chat layout's views into a ChatActivity by resource id and clears them again. inject
 * looks up six required views through the finder and casts each to its field's type, with no click
 * handlers. reset nulls the same six fields.
 */
package com.quabelix.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.quabelix.R;
import com.quabelix.view.Header;

public class ChatActivity$$ViewInjector {
  /**
   * Each lookup's description string names the field it fills.
   */
  public static void inject(ButterKnife.Finder finder, ChatActivity target, Object source) {
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.swipeRefresh = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.recyclerView = (RecyclerView) finder.findRequiredView(source, R.id.recycler_view_chats, "field 'recyclerViewChats'");
    target.chatBox = (LinearLayout) finder.findRequiredView(source, R.id.lnl_chat_box, "field 'lnlChatBox'");
    target.edtChat = (EditText) finder.findRequiredView(source, R.id.edt_report_message, "field 'edtChat'");
    target.btnSend = (Button) finder.findRequiredView(source, R.id.btn_send, "field 'btnSend'");
  }

  /**
   * Nulls exactly the six fields that inject assigned.
   */
  public static void reset(ChatActivity target) {
    target.header = null;
    target.swipeRefresh = null;
    target.recyclerView = null;
    target.chatBox = null;
    target.edtChat = null;
    target.btnSend = null;
  }
}
