/*
 * Handles a row's open button when the row comes from fillValues. It closes the swipe layout and
 * starts PrivateMessageActivity with the room id. When the room has a product, it adds the
 * product's id, title, description, price, first photo URL and a product_distance extra. The
 * adapter's context must be an Activity, because it is cast to one to set the transition.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quabelix.R;
import com.quabelix.activity.PrivateMessageActivity;
import com.quabelix.model.Product;
import com.daimajia.swipe.SwipeLayout;

class OpenChatWithDistanceListener implements View.OnClickListener {
	final ConversationListAdapter adapter;
	final SwipeLayout swipeLayout;
	final int position;

	OpenChatWithDistanceListener(ConversationListAdapter adapter, SwipeLayout swipeLayout, int position) {
		this.adapter = adapter;
		this.swipeLayout = swipeLayout;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		swipeLayout.close();

		Product product = adapter.conversations.get(position)
				.getProduct();
		// The distance is worked out only when a product exists. It is 0 otherwise, but it is only
		// sent when there is a product.
		int distance = product != null ? adapter.distanceToProduct(product) : 0;
		Intent intent = new Intent(adapter.context,
				PrivateMessageActivity.class);
		intent.putExtra("roomId",
				adapter.conversations.get(position).getObjectId());
		if (product != null) {
			intent.putExtra("product_id", product.getObjectId());
			intent.putExtra("product_name",
					product.getTitle());
			intent.putExtra("product_description",
					product.getDescription());
			// This is sent as an int of whole miles, as distanceToProduct truncates it; for
			// example, 7.6 miles arrives as 7.
			intent.putExtra("product_distance", distance);
			intent.putExtra("product_price", product.getPrice());
			intent.putExtra("product_images",
					product.getFirstPhotoUrl());
		}

		adapter.context.startActivity(intent);
		((Activity) adapter.context).overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}
}
