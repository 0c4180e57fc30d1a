/*
 * Shares the toUser and unread filters between the badge count and the read save. countUnread
 * returns at once and reports through its callback, while markRead blocks.
 */
package com.quabelix.screen.activity;

import com.quabelix.model.ActivityRecord;
import com.quabelix.model.UserProfile;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

/**
 * Queries on the Activity rows the backend writes for each push, addressed by toUser.
 */
public class MessageQueries {

    /**
     * Counts the unread activities addressed to the user, in the background.
     */
    public static void countUnread(UserProfile user, CountCallback callback) {
        ParseQuery<ActivityRecord> query = ActivityRecord.createQuery();
        query.whereEqualTo("toUser", user);
        // These are the same filters LoadMessagesTask uses, so the badge counts exactly the rows
        // that task loads.
        query.whereEqualTo("unread", true);
        query.countInBackground(callback);
    }

    /**
     * Blocking save; call off the main thread.
     */
    public static void markRead(ActivityRecord activity) throws ParseException {
        activity.setUnread(false);
        activity.save();
    }
}
