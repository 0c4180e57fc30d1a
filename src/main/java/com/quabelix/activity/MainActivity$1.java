package com.quabelix.activity;

import android.view.View;

import com.parse.CountCallback;
import com.parse.ParseException;

/**
 * Shows the unread message count on the header badge. A count of zero hides the badge but keeps
 * its space.
 */
class MainActivity$1 implements CountCallback {
	final MainActivity activity;

	MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }
	
	public void done(int count, ParseException e) {
		// A failed count leaves the badge as it was.
		if (e != null) {
			return;
		}
		if (count != 0) {
			activity.header.setNumberActivityIconVisibility(View.VISIBLE);
			activity.header.setNumberofActivity(count);
		} else {
			activity.header.setNumberActivityIconVisibility(View.INVISIBLE);
		}
	}
}
