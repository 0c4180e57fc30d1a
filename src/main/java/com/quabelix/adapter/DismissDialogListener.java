/*
 * Handles the delete dialog's cancel button. It only dismisses the dialog and leaves the room
 * unchanged.
 */
package com.quabelix.adapter;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final ConversationListAdapter adapter;

	DismissDialogListener(ConversationListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
