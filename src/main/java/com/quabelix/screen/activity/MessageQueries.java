package com.quabelix.screen.activity;

import com.quabelix.model.Activity2;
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
        ParseQuery<Activity2> query = Activity2.createQuery();
        query.whereEqualTo("toUser", user);
        query.whereEqualTo("unread", true);
        query.countInBackground(callback);
    }

    /**
     * Blocking save; call off the main thread.
     */
    public static void markRead(Activity2 activity) throws ParseException {
        activity.setUnread(false);
        activity.save();
    }
}
