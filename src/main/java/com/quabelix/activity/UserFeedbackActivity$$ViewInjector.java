/*
 * Binds the feedback screen's eight views into a UserFeedbackActivity and connects its send
 * button. inject finds each id in the source through the ButterKnife Finder, casts it to the
 * field's type and stores it, adding one click listener. reset nulls the same eight fields
 * afterwards.
 */
package com.quabelix.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.wang.avi.AVLoadingIndicatorView;

public class UserFeedbackActivity$$ViewInjector {
  /**
   * A missing id or a widget of another class stops binding, so the layout must supply all eight
   * views with these types.
   */
  public static void inject(Finder finder, final com.quabelix.activity.UserFeedbackActivity target, Object source) {
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.refreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.feedbacksList = (ListView) finder.findRequiredView(source, R.id.lv_feedbacks, "field 'lvFeedbacks'");
    target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.feedbackEdit = (EditText) finder.findRequiredView(source, R.id.edt_feedback, "field 'edtFeedback'");
    View view;
    // The button is stored as sendButton and every tap runs target.sendFeedback, ignoring the view
    // passed in.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'postFeedback'");
    target.sendButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.sendFeedback();
        }
      });
    target.avatarView = (ImageView) finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.nameView = (TextView) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
  }

  /**
   * Undoes inject by dropping each view reference.
   */
  public static void reset(com.quabelix.activity.UserFeedbackActivity target) {
    target.header = null;
    target.refreshLayout = null;
    target.feedbacksList = null;
    target.progressBar = null;
    target.feedbackEdit = null;
    target.sendButton = null;
    target.avatarView = null;
    target.nameView = null;
  }
}
