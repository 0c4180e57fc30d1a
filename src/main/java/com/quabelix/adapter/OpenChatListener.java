/*
 * Handles a row's open button when the row comes from generateView. It closes the swipe layout and
 * starts PrivateMessageActivity for the room at the stored position. The intent carries the room
 * id and, when the room has a product, the product's id, title, description, price and first photo
 * URL. The adapter's context is cast to Activity to set the slide-in transition, so it must be an
 * Activity.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quabelix.R;
import com.quabelix.activity.PrivateMessageActivity;
import com.quabelix.model.Product;
import com.daimajia.swipe.SwipeLayout;

class OpenChatListener implements View.OnClickListener {
	final ConversationListAdapter adapter;
	final SwipeLayout swipeLayout;
	final int position;

	OpenChatListener(ConversationListAdapter adapter, SwipeLayout swipeLayout, int position) {
		this.adapter = adapter;
		this.swipeLayout = swipeLayout;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		swipeLayout.close();

		Product product = adapter.conversations.get(position)
				.getProduct();
		Intent intent = new Intent(adapter.context,
				PrivateMessageActivity.class);
		intent.putExtra("roomId",
				adapter.conversations.get(position).getObjectId());
		// For a room without a product, roomId is the only extra sent.
		if (product != null) {
			intent.putExtra("product_id", product.getObjectId());
			intent.putExtra("product_name",
					product.getTitle());
			intent.putExtra("product_description",
					product.getDescription());
			intent.putExtra("product_price", product.getPrice());
			intent.putExtra("product_images",
					product.getFirstPhotoUrl());
		}

		// The transition is set right after startActivity so that it applies to this launch.
		adapter.context.startActivity(intent);
		((Activity) adapter.context).overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}
}
