/*
 * Click handler that fillValues sets on a row's delete button. It closes the row's swipe layout,
 * then asks the adapter for its delete confirmation for the position captured when the handler was
 * made.
 */
package com.quabelix.adapter;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

class BoundSwipeDeleteListener implements View.OnClickListener {
	final ConversationListAdapter adapter;
	final SwipeLayout swipeLayout;
	final int position;

	BoundSwipeDeleteListener(ConversationListAdapter adapter, SwipeLayout swipeLayout, int position) {
		this.adapter = adapter;
		this.swipeLayout = swipeLayout;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		swipeLayout.close();

		adapter.showDeleteDialog(position);
	}
}
