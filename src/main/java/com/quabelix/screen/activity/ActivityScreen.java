/*
 * onCreate binds the views, attaches a string ArrayAdapter and starts loadActivities. The query's
 * callback refills the activities list and the adapter in the same order, then refreshes the
 * header badge through MessageQueries. A tap looks the record up by position and saves it as read
 * in a LoadingTask whose completion recounts the badge. Meanwhile it starts the next screen with
 * extras read from the record's included pointers.
 */
package com.quabelix.screen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quabelix.R;
import com.quabelix.activity.CommentsActivity;
import com.quabelix.activity.PrivateMessageActivity;
import com.quabelix.model.ActivityRecord;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Logger;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifications screen opened from the header: the current user's activities, newest first, each
 * shown by its content. Tapping one marks it read and opens its private messages or its product's
 * comments.
 */
public class ActivityScreen extends Activity implements AdapterView.OnItemClickListener {

    Header header;
    ListView activityList;
    AVLoadingIndicatorView progressBar;

    /**
     * Kept in the same order as the adapter's strings, so adapter position i is activities.get(i);
     * onItemClick relies on this.
     */
    final List<ActivityRecord> activities = new ArrayList<ActivityRecord>();
    ArrayAdapter<String> adapter;

    private void loadActivities() {
        // Stays visible until the query's callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        ParseQuery<ActivityRecord> query = ActivityRecord.createQuery();
        query.whereEqualTo("toUser", UserProfile.getCurrentUser());
        // The includes fetch these pointers in the same query, so the getters used in onItemClick
        // find their data; fromUser is not included here.
        query.include("activityType");
        query.include("product");
        query.include("chatRoom");
        // Newest first, so position 0 is the latest activity.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ActivityRecord>() {
            @Override
            public void done(List<ActivityRecord> list, ParseException e) {
                // Hidden on both success and failure.
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    // On failure both lists keep their previous contents, so positions still
                    // match.
                    Toast.makeText(ActivityScreen.this, e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // Both lists are cleared before refilling, so a reload replaces the rows
                    // rather than appending to them.
                    activities.clear();
                    activities.addAll(list);
                    adapter.clear();
                    for (ActivityRecord activity : list) {
                        adapter.add(activity.getContent());
                    }
                    showUnreadCount();
                }
            }
        });
    }

    final void showUnreadCount() {
        MessageQueries.countUnread((UserProfile) UserProfile.getCurrentUser(), new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // A count of 0 makes the number INVISIBLE, so it keeps its space; a count of 3
                // shows it and sets 3.
                header.setNumberActivityIconVisibility(count != 0 ? View.VISIBLE : View.INVISIBLE);
                header.setNumberofActivity(count);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ActivityRecord activity = activities.get(position);
        // false, as in PreloadTask, so no progress is shown while the save runs.
        new LoadingTask(this, false) {
            @Override
            protected Void runInBackground(Void... params) {
                try {
                    // markRead blocks, so it runs off the main thread; a failure is only logged,
                    // and the badge is still recounted afterwards.
                    MessageQueries.markRead(activity);
                } catch (ParseException e) {
                    Logger.log("ActivityScreen", e.getMessage());
                }
                return super.runInBackground(params);
            }

            @Override
            protected void onPostExecuteSafe(Void result) {
                super.onPostExecuteSafe(result);
                // Recounts after the save, so the badge drops by the row just read.
                showUnreadCount();
            }
        }.execute();

        // Navigation starts at once, without waiting for the read save to finish.
        Product product = activity.getProduct();
        Intent intent;
        // Only a type value equal to Comment, in any case, opens CommentsActivity; every other
        // type opens PrivateMessageActivity with the chat room id.
        if ("Comment".equalsIgnoreCase(activity.getActivityType().getValue())) {
            intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("product_name", product.getTitle());
            intent.putExtra("product_description", product.getDescription());
            intent.putExtra("product_price", product.getPrice());
            intent.putExtra("product_images", product.getFirstPhotoUrl());
            intent.putExtra("seller_id", product.getSeller().getObjectId());
        } else {
            intent = new Intent(this, PrivateMessageActivity.class);
            intent.putExtra("roomId", activity.getChatRoom().getObjectId());
        }
        // Both screens receive the product id.
        intent.putExtra("product_id", product.getObjectId());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_screen);
        header = (Header) findViewById(R.id.header);
        activityList = (ListView) findViewById(R.id.lv_activities);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progress_bar);

        header.setHeaderTitle(getResources().getString(R.string.activity));
        header.setMenuType(MenuType.BACK);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        activityList.setAdapter(adapter);
        activityList.setOnItemClickListener(this);
        // Called last, because the callback fills the adapter set just above.
        loadActivities();
    }
}
