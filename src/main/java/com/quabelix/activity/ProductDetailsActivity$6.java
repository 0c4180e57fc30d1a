package com.quabelix.activity;

import android.content.Intent;

import com.quabelix.R;
import com.quabelix.model.ChatRoom;
import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Opens the private message screen after the room lookup, passing roomId only when a room was
 * found.
 */
class ProductDetailsActivity$6 implements GetCallback<ChatRoom>
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$6(final ProductDetailsActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onChatRoomFetched(final ChatRoom chatRoom, final ParseException ex) {
        // A lookup error also arrives with chatRoom null, so failures are treated as "no room
        // yet".
        if (chatRoom != null) {
            final Intent intent = new Intent(this.activity, PrivateMessageFromProductDetailsActivity.class);
            intent.putExtra("roomId", chatRoom.getObjectId());
            // The two intents differ only in roomId, so their other extras have to stay in step.
            intent.putExtra("product_id", this.activity.product.getObjectId());
            intent.putExtra("product_name", this.activity.product.getTitle());
            intent.putExtra("product_description", this.activity.product.getDescription());
            intent.putExtra("product_distance", this.activity.distance);
            intent.putExtra("product_price", this.activity.product.getPrice());
            intent.putExtra("product_images", this.activity.product.getFirstPhotoUrl());
            intent.putExtra("seller_name", this.activity.sellerDisplayName);
            intent.putExtra("seller_id", this.activity.sellerId);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return;
        }
        final Intent intent = new Intent(this.activity, PrivateMessageFromProductDetailsActivity.class);
        intent.putExtra("product_id", this.activity.product.getObjectId());
        intent.putExtra("product_name", this.activity.product.getTitle());
        intent.putExtra("product_description", this.activity.product.getDescription());
        intent.putExtra("product_distance", this.activity.distance);
        intent.putExtra("product_price", this.activity.product.getPrice());
        intent.putExtra("product_images", this.activity.product.getFirstPhotoUrl());
        intent.putExtra("seller_name", this.activity.sellerDisplayName);
        intent.putExtra("seller_id", this.activity.sellerId);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void done(final ChatRoom chatRoom, final ParseException ex) {
        onChatRoomFetched(chatRoom, ex);
    }
}
