/*
 * One of the two methods is called per load; an implementation that touches views must post to the
 * main thread itself.
 */
package com.quabelix.screen.activity;

import com.quabelix.model.ActivityRecord;
import com.parse.ParseException;

import java.util.List;

/**
 * Receives the current user's unread activities from LoadMessagesTask, on its background thread.
 */
public interface MessagesCallback {
    void onLoaded(List<ActivityRecord> activities);

    void onError(ParseException e);
}
