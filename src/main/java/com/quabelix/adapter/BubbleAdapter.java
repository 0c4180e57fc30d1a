/*
 * Supplies a RecyclerView with five fixed sample chat bubbles. onCreateViewHolder inflates the
 * bubble row into a BubbleViewHolder tied to this adapter. onBindViewHolder casts the holder back
 * and lets bindItem pick the side, avatar and text from the position alone.
 */
package com.quabelix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabelix.R;

public class BubbleAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible so BubbleViewHolder can use it to size avatars and start image loads.
     */
    Context context;

    public BubbleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BubbleViewHolder bubbleHolder = (BubbleViewHolder)holder;
        bindItem(bubbleHolder, position);
    }

    public void bindItem(BubbleViewHolder holder, int position) {

        // This test runs before the even check, so positions 0 and 3 show mine. Positions 2 and 4
        // take the even branch and 1 takes the last, so the rows read mine, other, other, mine,
        // other.
        if (position%3 == 0) {
            holder.showMine("http://images6.fanpop.com/image/photos/35900000/-Avatar-The-Last-Air-Bender-avatar-the-last-airbender-35985028-200-200.jpg"
                    , "Hi, there", "5 min");
        } else if (position%2 == 0) {
            holder.showChatter("http://piandao.org/graphics/icons/atla/aang/aang3.png",
                    "Can I help You?", "just now");
        } else {
            holder.showChatter("http://piandao.org/graphics/icons/atla/aang/aang3.png",
                    "I'm here", "1 min");
        }
    }

    public BubbleViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_bubble_chat, parent, false);
        return new BubbleViewHolder(this, view);
    }

}
