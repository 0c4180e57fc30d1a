/*
 * After the installation save queued by NotificationReceiver, sets the launcher icon badge via
 * ShortcutBadger to the installation's badge field, which was incremented before saving.
 */
package com.quabelix.receiver;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import me.leolin.shortcutbadger.ShortcutBadger;

class SaveCallbackReceiver implements SaveCallback {
    SaveCallbackReceiver(NotificationReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void done(ParseException e) {
        // Runs whether or not e reports a failed save.
        ShortcutBadger.applyCount(context, ParseInstallation.getCurrentInstallation().getInt("badge"));
    }

    final NotificationReceiver receiver;
    final Context context;
}
