package com.quabelix.screen.activity;

import com.quabelix.model.Activity2;
import com.parse.ParseException;

import java.util.List;

/**
 * Receives the current user's unread activities from LoadMessagesTask, on its background thread.
 */
public interface MessagesCallback {
    void onLoaded(List<Activity2> activities);

    void onError(ParseException e);
}
