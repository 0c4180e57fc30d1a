/*
 * Binds the four view fields of MessagesActivity to views looked up by resource id in the given
 * source, and reset nulls the same fields again. Every lookup uses findRequiredView, so inject
 * only works once the layout holding each of these ids is in place.
 */
package com.quabelix.activity;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;

public class MessagesActivity$$ViewInjector {
  public static void inject(Finder finder, final com.quabelix.activity.MessagesActivity target, Object source) {
    target.header = (com.quabelix.view.Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.messageList = (android.widget.ListView) finder.findRequiredView(source, R.id.lv_chatrooms, "field 'lvMessages'");
    target.swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.progressBar = (com.wang.avi.AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
  }

  public static void reset(com.quabelix.activity.MessagesActivity target) {
    target.header = null;
    target.messageList = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;
  }
}
