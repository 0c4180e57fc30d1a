/*
 * Renders a list of chat messages, each row showing either the user's own avatar or the other
 * party's, plus the message text and a short age label. getView takes a recycled row's
 * ChatViewHolder from its tag, or inflates a new row and sizes its avatars, then binds the message
 * at that position. The own-avatar source is read once from the current user profile and kept in a
 * field across rows. formatElapsed turns the gap between send time and now into the largest whole
 * unit.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quabelix.R;
import com.quabelix.image.RoundedTransformation;
import com.quabelix.model.ChatMessage;
import com.quabelix.model.UserProfile;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessage> {

	private Context context;
	private int layoutResId;
	/**
	 * The same list passed to the superclass; getCount and every row binding read it directly.
	 */
	private List<ChatMessage> messages = null;
	private RoundedTransformation roundedTransformation;	
	private String otherAvatarUrl;
	private String myAvatarUrl;
	
	public ChatAdapter(Context context, int layoutResId, List<ChatMessage> messages) {
		super(context, layoutResId, messages);
		this.context = context;
		this.layoutResId = layoutResId;
		this.messages = messages;
		// Left null when there is no current user, which lets getView fall back later.
		if (UserProfile.getCurrentUser() != null) {
			myAvatarUrl = ((UserProfile) UserProfile.getCurrentUser()).getProfileImageUrl();
		}
		
		BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
		roundedTransformation = new RoundedTransformation(bitmapPool, 50, 10);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = view;
		ChatViewHolder holder = null;

		// A null view means there is nothing to recycle. The row is inflated with attachToRoot
		// false, its views are looked up once, and the holder is stored in the tag for reuse.
		if (itemView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			itemView = layoutInflater.inflate(layoutResId, parent, false);
			holder = new ChatViewHolder();
			holder.myAvatar = (ImageView) itemView.findViewById(R.id.iv_my_avatar);
			ViewUtils.setViewSize(holder.myAvatar, ScreenUtils.getScreenWidth(context) / 6,
					ScreenUtils.getScreenWidth(context) / 6);			
			holder.contentView = (TextView) itemView.findViewById(R.id.tv_chat_content);
			holder.chatterAvatar = (ImageView) itemView.findViewById(R.id.iv_chatter_avatar);
			ViewUtils.setViewSize(holder.chatterAvatar, ScreenUtils.getScreenWidth(context) / 6,
					ScreenUtils.getScreenWidth(context) / 6);
			holder.timeView = (TextView) itemView.findViewById(R.id.tv_time);
			itemView.setTag(holder);
		} else {
			holder = (ChatViewHolder) itemView.getTag();
		}
		
		// Get from URL
		if (messages.get(position).isMine()) {
			// The fallback writes into the field, so once it is filled it is reused for every
			// later own message instead of being read again per row.
			if (TextUtils.isEmpty(myAvatarUrl)) {
				myAvatarUrl = messages.get(position).getWriterName();
			}
			
			holder.chatterAvatar.setVisibility(View.GONE);
			holder.myAvatar.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(myAvatarUrl)) {
				Glide.with(context).load(myAvatarUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
				.into(new GlideDrawableImageViewTarget(holder.myAvatar) {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation transition) {
						super.onResourceReady(resource, transition);
					}
				});				
			}
		} else {
			// Overwritten on every incoming row, so it only ever holds the current row's writer
			// name.
			otherAvatarUrl = messages.get(position).getWriterName();
			
			holder.chatterAvatar.setVisibility(View.VISIBLE);
			holder.myAvatar.setVisibility(View.GONE);
			
			// With an empty source no load starts, and the ImageView keeps whatever a recycled row
			// last showed.
			if (!TextUtils.isEmpty(otherAvatarUrl)) {
				Glide.with(context).load(otherAvatarUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
				.into(new GlideDrawableImageViewTarget(holder.chatterAvatar) {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation transition) {
						super.onResourceReady(resource, transition);
					}
				});				
			}			
		}
		
		holder.contentView.setText(messages.get(position).getMessage());

		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		Date now = new Date();
		Date createdDate = messages.get(position).getSentAt();
		// now is never null here; only a missing send time falls back to the just-now text.
		if (now != null && createdDate != null) {
			holder.timeView.setText(formatElapsed(createdDate, now));
		} else {
			holder.timeView.setText(context.getResources().getString(
					R.string.just_now));
		}

		return itemView;
	}

	private String formatElapsed(Date createDate, Date now) {
		// A send time in the future gives a negative difference. Every unit then divides to zero
		// or below, and the just-now text is returned.
		long elapsedTime = (now.getTime() - createDate.getTime());
		long MILLIS_PER_SECOND = 1000;
		long MILLIS_PER_MINUTE = (60 * MILLIS_PER_SECOND);
		long MILLIS_PER_HOUR = (60 * MILLIS_PER_MINUTE);
		long MILLIS_PER_DAY = (24 * MILLIS_PER_HOUR);

		// Each step divides off one unit and keeps the remainder. For example, 3,725,000 ms is 0
		// days, 1 hour, 2 minutes and 5 seconds, so the label uses the hour count.
		long elapsedDays = elapsedTime / MILLIS_PER_DAY;
		elapsedTime = elapsedTime % MILLIS_PER_DAY;
		long elapsedHours = elapsedTime / MILLIS_PER_HOUR;
		elapsedTime = elapsedTime % MILLIS_PER_HOUR;
		long elapsedMinutes = elapsedTime / MILLIS_PER_MINUTE;
		elapsedTime = elapsedTime % MILLIS_PER_MINUTE;
		long elapsedSeconds = elapsedTime / MILLIS_PER_SECOND;

		if (elapsedDays > 0) {
			// Only the largest non-zero unit is shown; the day label has no leading space, while
			// the others start with one.
			return (elapsedDays) + context.getResources().getString(R.string.short_day);
		} else if (elapsedHours > 0) {
			return " "+(elapsedHours) + context.getResources().getString(R.string.short_hour);
		} else if (elapsedMinutes > 0) {
			return " "+(elapsedMinutes) + context.getResources().getString(R.string.short_minute);
		} else if (elapsedSeconds > 0) {
			return " "+(elapsedSeconds) + context.getResources().getString(R.string.short_seconds);
		} else {
			return context.getResources().getString(R.string.just_now);
		}

	}
}
