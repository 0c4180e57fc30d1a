/*
 * runInBackground builds the query and runs it synchronously on the task's worker thread. It then
 * calls one of onLoaded or onError before returning the superclass result.
 */
package com.quabelix.screen.activity;

import android.content.Context;

import com.quabelix.model.ActivityRecord;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.parse.ParseException;
import com.parse.ParseQuery;

/**
 * Loads the current user's unread activities, with their type, product, room and sender, and
 * hands them to the listener on the background thread, so it may block on further queries.
 */
public class LoadMessagesTask extends LoadingTask {

    /**
     * Must be set through setListener before execute, because runInBackground calls it without
     * checking for null.
     */
    private MessagesCallback listener;

    public LoadMessagesTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    public void setListener(MessagesCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Void runInBackground(Void... params) {
        ParseQuery<ActivityRecord> query = ActivityRecord.createQuery();
        query.whereEqualTo("toUser", UserProfile.getCurrentUser());
        // Unlike ActivityScreen's list, this query keeps only unread rows, sets no order and also
        // includes fromUser.
        query.whereEqualTo("unread", true);
        query.include("activityType");
        query.include("product");
        query.include("chatRoom");
        query.include("fromUser");
        try {
            listener.onLoaded(query.find());
        } catch (ParseException e) {
            listener.onError(e);
        }
        return super.runInBackground(params);
    }
}
