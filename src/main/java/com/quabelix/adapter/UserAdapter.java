/*
 * Lists comments as rows showing the writer's avatar and name, the comment text and how long ago
 * it was written. getView inflates a row and stores its UserViewHolder in the tag, or reuses a
 * recycled row after cancelling its avatar load and resetting it to the launcher icon. It then
 * binds the comment at that position. Avatars load through Glide from the writer's profile image
 * URL, and the age label comes from formatElapsed, which keeps only the largest whole unit.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.quabelix.model.Comment;
import com.quabelix.model.UserProfile;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;
import java.util.List;

public class UserAdapter extends ArrayAdapter<Comment> {

	private Context context;
	private int layoutResId;
	/**
	 * Holds comments despite the name; the same list goes to the superclass and is read by
	 * getCount and getView.
	 */
	private List<Comment> users = null;
	private RoundedTransformation roundedTransformation;

	public UserAdapter(Context context, int layoutResId, List<Comment> data) {
		super(context, layoutResId, data);
		this.context = context;
		this.layoutResId = layoutResId;
		this.users = data;

		BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
		roundedTransformation = new RoundedTransformation(bitmapPool, 50, 10);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = view;
		UserViewHolder holder = null;

		if (itemView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			itemView = layoutInflater.inflate(layoutResId, parent, false);
			holder = new UserViewHolder();
			holder.avatar = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
			// Square avatars one fifth of the screen width, for example 216 px on a 1080 px wide
			// screen.
			ViewUtils.setViewSize(	holder.avatar, 
									ScreenUtils.getScreenWidth(context) / 5,
									ScreenUtils.getScreenWidth(context) / 5);
			holder.userName = (TextView) itemView.findViewById(R.id.tv_user_name);
			// A TextView ellipsized as a marquee only scrolls while selected, so the name is
			// selected once when the row is created.
			holder.userName.setSelected(true);
			holder.timeView = (TextView) itemView.findViewById(R.id.tv_time);
			holder.comment = (TextView) itemView.findViewById(R.id. tv_comment);			
			holder.progressBar = (AVLoadingIndicatorView) itemView.findViewById(R.id.progress_bar);

			itemView.setTag(holder);
		} else {
			holder = (UserViewHolder) itemView.getTag();
			// A recycled row shows the launcher icon until the new avatar loads, not the previous
			// writer's picture, whose load is cancelled if it is still pending.
			Glide.clear(holder.avatar);
			holder.avatar.setImageResource(R.drawable.ic_launcher);
		}
		
		UserProfile user = users.get(position).getWriter();
		// With no writer, the name is emptied and no avatar is loaded.
		if (user == null) {
			holder.userName.setText("");
		} else {
			holder.userName.setText(user.getDisplayName());
			
			// Get avatar from URL
				final String accountUrl = user.getProfileImageUrl();
				// Copied to a final local so the anonymous target below can reach it in
				// onLoadFailed.
				final ImageView avatarView = holder.avatar;
				// An empty URL starts no load, which leaves the launcher icon on a recycled row or
				// the layout's own image on a new one.
				if (!TextUtils.isEmpty(accountUrl)) {
					Glide.with(context).load(accountUrl)
							.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
							.into(new GlideDrawableImageViewTarget(holder.avatar) {
								@Override
								public void onResourceReady(GlideDrawable resource, GlideAnimation transition) {
									super.onResourceReady(resource, transition);
								}

								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable) {
									super.onLoadFailed(e, errorDrawable);
									// A failed load shows the launcher icon in place of any error
									// drawable.
									avatarView.setImageResource(R.drawable.ic_launcher);
								}
							});				
				}
		}
		
		holder.comment.setText(users.get(position).getText());
		
		Date now = new Date();
		Date createdDate = users.get(position).getCreatedDate();
		// now is never null; a comment without a created date shows the just-now text.
		if (now != null && createdDate != null) {
			holder.timeView.setText(formatElapsed(createdDate, now));
		} else {
			holder.timeView.setText(context.getResources().getString(
					R.string.just_now));
		}

		return itemView;
	}

	private String formatElapsed(Date createDate, Date now) {
		// A created date after now gives a negative difference, which falls through to the
		// just-now text.
		long elapsedTime = (now.getTime() - createDate.getTime());
		long MILLIS_PER_SECOND = 1000;
		long MILLIS_PER_MINUTE = (60 * MILLIS_PER_SECOND);
		long MILLIS_PER_HOUR = (60 * MILLIS_PER_MINUTE);
		long MILLIS_PER_DAY = (24 * MILLIS_PER_HOUR);

		// For 90,061,000 ms this gives 1 day, 1 hour, 1 minute and 1 second, and only the day
		// count is returned.
		long elapsedDays = elapsedTime / MILLIS_PER_DAY;
		elapsedTime = elapsedTime % MILLIS_PER_DAY;
		long elapsedHours = elapsedTime / MILLIS_PER_HOUR;
		elapsedTime = elapsedTime % MILLIS_PER_HOUR;
		long elapsedMinutes = elapsedTime / MILLIS_PER_MINUTE;
		elapsedTime = elapsedTime % MILLIS_PER_MINUTE;
		long elapsedSeconds = elapsedTime / MILLIS_PER_SECOND;

		if (elapsedDays > 0) {
			return (elapsedDays) + context.getResources().getString(R.string.short_day);
		} else if (elapsedHours > 0) {
			return " "+(elapsedHours) + context.getResources().getString(R.string.short_hour);
		} else if (elapsedMinutes > 0) {
			return " "+(elapsedMinutes) + context.getResources().getString(R.string.short_minute);
		} else if (elapsedSeconds > 0) {
			return " "+(elapsedSeconds) + context.getResources().getString(R.string.short_seconds);
		} else {
			// Reached for any difference under one second, including zero.
			return context.getResources().getString(R.string.just_now);
		}

	}
}
