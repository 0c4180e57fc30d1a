package com.quabelix.receiver;

import android.content.Context;

import com.parse.ParseInstallation;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Runs when the deferred installation save finishes, with or without an error. It reads the badge
 * count held on the local installation.
 */
class SaveCallbackReceiver implements com.parse.SaveCallback {
    SaveCallbackReceiver(NotificationReceiver this$0, Context context) {
        receiver = this$0;
        this.context = context;
    }

    @Override
    public void done(com.parse.ParseException p0) {
        ShortcutBadger.applyCount(context, ParseInstallation.getCurrentInstallation().getInt("badge"));
    }

    final NotificationReceiver receiver;
    final Context context;
}
