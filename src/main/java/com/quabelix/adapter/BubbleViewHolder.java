/*
 * Holds one bubble row and switches it between the user's own bubble and the other party's. The
 * constructor looks up the four views once and sizes both avatars. showMine and showChatter then
 * hide one avatar, load the image into the other through Glide and fill in the text and time.
 */
package com.quabelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quabelix.R;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;

public class BubbleViewHolder extends RecyclerView.ViewHolder {

    final BubbleAdapter adapter;
    private TextView contentView;
    private TextView timeView;
    private ImageView myAvatar;
    private ImageView chatterAvatar;

    public BubbleViewHolder(BubbleAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        myAvatar = (ImageView) itemView.findViewById(R.id.iv_my_avatar);
        contentView = (TextView) itemView.findViewById(R.id.tv_chat_content);
        chatterAvatar = (ImageView) itemView.findViewById(R.id.iv_chatter_avatar);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        // Both avatars become squares one sixth of the screen width, for example 180 px on a 1080
        // px wide screen.
        ViewUtils.setViewSize(myAvatar, ScreenUtils.getScreenWidth(adapter.context) / 6, ScreenUtils.getScreenWidth(adapter.context) / 6);
        ViewUtils.setViewSize(chatterAvatar, ScreenUtils.getScreenWidth(adapter.context) / 6, ScreenUtils.getScreenWidth(adapter.context) / 6);
    }

    public void showMine(String imageUrl, String content, String time) {
        // GONE rather than INVISIBLE, so the hidden avatar takes no space in the row.
        chatterAvatar.setVisibility(View.GONE);
        myAvatar.setVisibility(View.VISIBLE);
        // With an empty URL nothing is loaded, and the avatar keeps the image a recycled holder
        // last had.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(adapter.context).load(imageUrl).into(myAvatar);
        }
        contentView.setText(content);
        timeView.setText(time);
    }

    public void showChatter(String imageUrl, String content, String time) {
        chatterAvatar.setVisibility(View.VISIBLE);
        myAvatar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(adapter.context).load(imageUrl).into(chatterAvatar);
        }
        contentView.setText(content);
        timeView.setText(time);
    }

}
