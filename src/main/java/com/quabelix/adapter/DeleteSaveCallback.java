package com.quabelix.adapter;

import com.quabelix.activity.MessagesActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Reloads the list after the save whether or not it failed. The adapter's context must be a
 * MessagesActivity, or the cast throws.
 */
class DeleteSaveCallback implements SaveCallback {
	final DeleteConfirmListener deleteListener;

	DeleteSaveCallback(DeleteConfirmListener deleteListener) {
		this.deleteListener = deleteListener;
	}

    @Override
    public void done(ParseException e) {
        ((MessagesActivity)deleteListener.adapter.context).loadMessages(true, true);
    }
    
}
