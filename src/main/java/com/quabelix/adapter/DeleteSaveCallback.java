package com.quabelix.adapter;

import android.widget.Toast;

import com.quabelix.activity.MessagesActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Reloads the list after the save whether or not it failed, telling the user of a failure. The
 * adapter's context must be a MessagesActivity, or the cast throws.
 */
class DeleteSaveCallback implements SaveCallback {
	final DeleteConfirmListener deleteListener;

	DeleteSaveCallback(DeleteConfirmListener deleteListener) {
		this.deleteListener = deleteListener;
	}

    @Override
    public void done(ParseException e) {
        if (e != null) {
            Toast.makeText(deleteListener.adapter.context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        ((MessagesActivity)deleteListener.adapter.context).loadMessages(true, true);
    }
    
}
