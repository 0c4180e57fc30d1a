package com.quabelix.receiver;

/**
 * Callback for the unread count requested when a push arrives for a signed-in user.
 */
class CountCallbackReceiver implements com.parse.CountCallback {
    CountCallbackReceiver(NotificationReceiver this$0) {
        receiver = this$0;
    }

    @Override
    public void done(int p0, com.parse.ParseException p1) {
    }

    final NotificationReceiver receiver;
}
