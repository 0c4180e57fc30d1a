/*
 * Updates the unread badge on MainActivity's header after MessageQueries.countUnread returns, for
 * pushes that arrive while MainActivity is resumed.
 */
package com.quabelix.receiver;

import android.view.View;

import com.quabelix.util.Logger;
import com.quabelix.view.Header;
import com.parse.CountCallback;
import com.parse.ParseException;

class ActivityCountCallback implements CountCallback {
    ActivityCountCallback(NotificationReceiver receiver, Header currentHeader) {
        this.receiver = receiver;
        header = currentHeader;
    }

    @Override
    public void done(int count, ParseException e) {
        // A failed count leaves the header as it was.
        if (e != null) {
            return;
        }
        // A zero count hides the icon with INVISIBLE, which keeps its layout space; e.g. a count
        // of 3 shows the icon with 3.
        if(count != 0) {
            Logger.log("NotificationReceiver", "count " + count);
            header.setNumberActivityIconVisibility(View.VISIBLE);
            header.setNumberofActivity(count);
        } else {
            header.setNumberActivityIconVisibility(View.INVISIBLE);
        }
    }

    final NotificationReceiver receiver;
    final Header header;
}
