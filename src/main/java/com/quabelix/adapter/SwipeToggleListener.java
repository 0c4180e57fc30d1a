/*
 * Click handler that generateView sets on each row's swipe layout. A click toggles the layout open
 * or closed, with animation.
 */
package com.quabelix.adapter;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

class SwipeToggleListener implements View.OnClickListener {
	final ConversationListAdapter adapter;
	final SwipeLayout swipeLayout;

	SwipeToggleListener(ConversationListAdapter adapter, SwipeLayout swipeLayout) {
		this.adapter = adapter;
		this.swipeLayout = swipeLayout;
	}

	@Override
	public void onClick(View view) {
		swipeLayout.toggle(true);
	}
}
