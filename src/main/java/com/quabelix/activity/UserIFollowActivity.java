/*
 * Lists the profiles the signed-in user follows, with pull-to-refresh. onCreate binds the views
 * and has initViews create the followees list and the FollowingAdapter over it, and only then
 * calls loadFollowees, which needs both. loadFollowees empties the list, reads the current Parse
 * user's "follow" relation and refills the list from that relation's query in the background; a
 * swipe reruns it without the center spinner.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quabelix.R;
import com.quabelix.adapter.FollowingAdapter;
import com.quabelix.model.UserProfile;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class UserIFollowActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    @InjectView(R.id.header)
    Header header;

    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.lv_users)
    ListView usersList;
    FollowingAdapter followeeAdapter;

    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;

    /**
     * Created in initViews before the adapter so both refer to the same list; loads change it in
     * place.
     */
    List<UserProfile> followees;

    @Override
    public void onRefresh() {
        loadFollowees(false);
    }

    /**
     * visibleProgress shows the center spinner only for the first load; swipe refreshes use the
     * layout's own indicator.
     */
    private void loadFollowees(boolean visibleProgress) {
        if (visibleProgress)
            progressBar.setVisibility(View.VISIBLE);

        if (followees != null) {
            followees.clear();
        } else {
            followees = new ArrayList<UserProfile>();
        }

        // Notifying after the clear removes the old rows while the query runs.
        followeeAdapter.notifyDataSetChanged();

        UserProfile currentUser = (UserProfile) UserProfile.getCurrentUser();

        // With no logged-in user nothing is fetched, the list stays empty and the spinners stop.
        if (currentUser == null) {
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            return;
        }

        ParseUser parseUser = ParseUser.getCurrentUser();

        // The "follow" relation of the signed-in Parse user defines who is listed; its query
        // returns the related UserProfile objects.
        ParseRelation<UserProfile> userRelation = parseUser.getRelation("follow");

        if (userRelation == null)
            return;

        ParseQuery<UserProfile> followeeQuery = userRelation.getQuery();

        followeeQuery.findInBackground(new FindCallback<UserProfile>() {
            @Override
            public void done(List<UserProfile> list, ParseException e) {
                // Both indicators stop whatever the outcome.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);

                if (e != null || list == null) {
                    Toast.makeText(UserIFollowActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // Cleared again, so a load that overlapped this one leaves no duplicates.
                    followees.clear();
                    followees.addAll(list);
                    followeeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Must run before loadFollowees: it creates the list and adapter that loadFollowees clears and
     * notifies, and it installs the refresh listener.
     */
    private void initViews() {
        refreshLayout.setColorSchemeResources(R.color.primary_green);
        refreshLayout.setOnRefreshListener(this);

        followees = new ArrayList<UserProfile>();
        followeeAdapter = new FollowingAdapter(this, R.layout.list_item_user_follow, followees);
        usersList.setAdapter(followeeAdapter);

        header.setHeaderTitle(getResources().getString(R.string.user_i_follow));
        header.setMenuType(MenuType.BACK);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_user_i_follow);
        ButterKnife.inject(this);

        initViews();
        // The first load shows the center spinner.
        loadFollowees(true);
    }
}
