package com.quabelix.receiver;

import com.quabelix.util.Logger;
import com.quabelix.view.Header;

/**
 * Shows the unread count on the header captured when the push arrived.
 */
class ActivityCountCallback implements com.parse.CountCallback {
    ActivityCountCallback(NotificationReceiver this$0, Header currentHeader) {
        receiver = this$0;
        header = currentHeader;
    }

    @Override
    public void done(int p0, com.parse.ParseException p1) {
        // A failed count leaves the header as it was.
        if (p1 != null) {
            return;
        }
        if(p0 != 0) {
            Logger.log("NotificationReceiver", "count " + p0);
            header.setNumberActivityIconVisibility(android.view.View.VISIBLE);
            header.setNumberofActivity(p0);
        } else {
            // INVISIBLE hides the count icon but keeps its space, so the header layout does not
            // shift.
            header.setNumberActivityIconVisibility(android.view.View.INVISIBLE);
        }
    }

    final NotificationReceiver receiver;
    final Header header;
}
