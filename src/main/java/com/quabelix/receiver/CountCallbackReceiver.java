/*
 * Passed to MessageQueries.countUnread for each typed push with a signed-in user; its done method
 * takes no action.
 */
package com.quabelix.receiver;

import com.parse.CountCallback;
import com.parse.ParseException;

class CountCallbackReceiver implements CountCallback {
    CountCallbackReceiver(NotificationReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void done(int count, ParseException e) {
    }

    final NotificationReceiver receiver;
}
