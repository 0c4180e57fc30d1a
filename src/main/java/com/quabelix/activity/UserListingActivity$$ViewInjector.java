/*
 * Looks up every view by id in source through the finder, casts it into the matching
 * UserListingActivity field, and puts click listeners on the follow and feedback views that call
 * back into the activity. reset nulls the same eight fields inject set.
 */
package com.quabelix.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds UserListingActivity's views and wires the follow and feedback clicks.
 */
public class UserListingActivity$$ViewInjector {
  public static void inject(Finder finder, final UserListingActivity target, Object source) {
    View view;
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.ivUserAvatar = (ImageView) finder.findRequiredView(source, R.id.iv_user_avatar, "field 'ivUserAvatar'");
    target.tvUsername = (TextView) finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUsername'");
    // A single lookup serves both the field and the listener, so the description names both, and a
    // missing tv_follow reports everything that depended on it.
    view = finder.findRequiredView(source, R.id.tv_follow, "field 'tvFollow' and method 'followUser'");
    target.tvFollow = (TextView) view;
    // The anonymous listener captures target, which is why that parameter is final; each tap calls
    // followUser on the activity.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.followUser();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_feedback, "field 'tvFeedback' and method 'openUserFeedbackPage'");
    target.tvFeedback = (TextView) view;
    // Same pattern as tv_follow: a tap calls openUserFeedbackPage on the activity.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.openUserFeedbackPage();
      }
    });
    target.lvProducts = (ListView) finder.findRequiredView(source, R.id.lv_products, "field 'lvProducts'");
    target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  public static void reset(UserListingActivity target) {
    target.header = null;
    target.swipeRefreshLayout = null;
    target.ivUserAvatar = null;
    target.tvUsername = null;
    target.tvFollow = null;
    target.tvFeedback = null;
    target.lvProducts = null;
    target.progressBar = null;
  }
}
