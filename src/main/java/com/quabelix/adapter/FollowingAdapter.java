/*
 * Lists the users the current user follows, one row each with a square avatar, a name and an
 * unfollow button. getView reuses rows through a ViewHolder stored in the row's tag, loads avatars
 * with Glide, and opens a user listing screen when a row is tapped. unfollow removes the user from
 * the current user's follow relation and saves it from a LoadingTask. On a successful save it
 * drops the entry from the shared list and refreshes the view.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quabelix.R;
import com.quabelix.activity.UserListingActivity;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.parse.ParseException;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class FollowingAdapter extends ArrayAdapter<UserProfile> {

	Context context;
	private int layoutResId;
	/**
	 * The same list given to the superclass; getCount and unfollow read and shrink this reference
	 * directly.
	 */
	List<UserProfile> users = null;

	public FollowingAdapter(Context context, int layoutResourceId, List<UserProfile> users) {
		super(context, layoutResourceId, users);

		this.context =context;
		this.layoutResId = layoutResourceId;
		this.users = users;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		final ViewHolder holder;

		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, parent, false);

			holder = new ViewHolder();

			holder.avatar = (ImageView) row.findViewById(R.id.iv_avatar);
			// Avatar side is one fifth of the screen width, e.g. a 1080 px wide screen gives 216
			// by 216.
			ViewUtils.setViewSize(holder.avatar,  ScreenUtils.getScreenWidth(context)/5,  ScreenUtils.getScreenWidth(context)/5);
			// Placeholder shown until Glide delivers the image.
			holder.avatar.setImageResource(R.drawable.bg_image);
			holder.name = (TextView) row.findViewById(R.id.tv_name);
			holder.unfollow = (TextView) row.findViewById(R.id.tv_unfollow);

			row.setTag(holder);
		}
		else {
			
			holder = (ViewHolder) row.getTag();
			// A recycled row may still show the previous user's avatar, so it is reset to the
			// placeholder before the new load, or for a user with no URL.
			holder.avatar.setImageResource(R.drawable.bg_image);		

		}

		String avatarUrl = users.get(position).getProfileImageUrl();

		// TextUtils.isEmpty already covers null; users without a URL keep the placeholder.
		if (avatarUrl != null && !TextUtils.isEmpty(avatarUrl)) {

			Glide.with(context).load(avatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
			.centerCrop().crossFade().into(new GlideDrawableImageViewTarget(holder.avatar) {

				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					super.onResourceReady(resource, glideAnimation);
				}

			});
		}
		
		holder.name.setText(users.get(position).getDisplayName());
		holder.unfollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unfollow(position);
			}
		});
		
		row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, UserListingActivity.class);
				// The listing screen receives the seller's name, id and image URL as extras under
				// these keys.
				intent.putExtra("seller_name", users.get(position).getDisplayName());
				intent.putExtra("seller_id", users.get(position).getObjectId());
				intent.putExtra("seller_profile_image_url", users.get(position).getProfileImageUrl());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return row;
	}
	
	final void unfollow(final int position) {

		final UserProfile currentUser = (UserProfile) UserProfile.getCurrentUser();

		if(currentUser!= null) {

			final ParseRelation<ParseUser> follow = ParseUser.getCurrentUser().getRelation("follow");

			if (follow != null) {

				// Only changes the local relation; nothing reaches the server until the save
				// below.
				follow.remove(users.get(position)); 

				new LoadingTask(context, context.getResources().getString(R.string.unfollowing), true) {

					@Override
					protected Void runInBackground(Void... params) {

						// saveEventually queues the save and reports back through the callback,
						// where the list is changed only on success and an error message is shown
						// otherwise.
						currentUser.saveEventually(new SaveCallback() {

							@Override
							public void done(ParseException e) {

								if (e == null) {

									users.remove(position);
									FollowingAdapter.this.notifyDataSetChanged();

								} else {

									Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
								}

							}
						});  
						return super.runInBackground(params);
					}

					@Override
					protected void onPostExecuteSafe(final Void result) {
						super.onPostExecuteSafe(result);
					}

				}.execute();
			}
		}
	}
}
