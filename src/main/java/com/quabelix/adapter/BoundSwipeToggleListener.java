/*
 * Click handler that fillValues sets on a row's swipe layout. Each click toggles the layout open
 * or closed, with animation.
 */
package com.quabelix.adapter;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

class BoundSwipeToggleListener implements View.OnClickListener {
	final ConversationListAdapter adapter;
	final SwipeLayout swipeLayout;

	BoundSwipeToggleListener(ConversationListAdapter adapter, SwipeLayout swipeLayout) {
		this.adapter = adapter;
		this.swipeLayout = swipeLayout;
	}

	@Override
	public void onClick(View view) {
		swipeLayout.toggle(true);
	}
}
