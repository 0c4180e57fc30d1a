/*
 * Binds the four views of the followed-users screen into a UserIFollowActivity: inject looks each
 * id up in the source through the ButterKnife Finder and casts it to the field's type, with no
 * click listeners, and reset sets the same four fields back to null.
 */
package com.quabelix.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.wang.avi.AVLoadingIndicatorView;

public class UserIFollowActivity$$ViewInjector {
  /**
   * A missing id or a widget of a different class stops binding here, so the layout must provide
   * all four.
   */
  public static void inject(Finder finder, final com.quabelix.activity.UserIFollowActivity target, Object source) {
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.refreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'swipeRefreshLayout'");
    target.usersList = (ListView) finder.findRequiredView(source, R.id.lv_users, "field 'lvUsers'");
    target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
  }

  public static void reset(com.quabelix.activity.UserIFollowActivity target) {
    target.header = null;
    target.refreshLayout = null;
    target.usersList = null;
    target.progressBar = null;
  }
}
