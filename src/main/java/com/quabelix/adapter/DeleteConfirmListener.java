/*
 * Handles the delete dialog's confirm button. It marks the room at the stored position as deleted
 * for the side the current user is on, seller or buyer, then saves the room in the background.
 * DeleteSaveCallback then reloads the list.
 */
package com.quabelix.adapter;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ConversationListAdapter adapter;
	final int position;

	DeleteConfirmListener(ConversationListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Only one side's flag is set; the other side's flag is left as it was.
		if (adapter.conversations.get(position).isCurrentUserSeller()) {
			adapter.conversations.get(position).setSellerDeleted(true);
		} else {
			adapter.conversations.get(position).setBuyerDeleted(true);
		}
		adapter.conversations.get(position).saveInBackground(new DeleteSaveCallback(this));
	}
}
