/*
 * Backs a swipeable list of chat rooms kept in a list the caller supplies. Each row shows one
 * room's product title, a short elapsed-time label, and a seller avatar loaded with Glide, plus
 * delete and open buttons. generateView and fillValues each fill a row. Both attach click
 * listeners that hold this adapter and the row's position, and those listeners read the
 * conversations and context fields directly. Deleting goes through showDeleteDialog and
 * DeleteConfirmListener. Opening a chat launches PrivateMessageActivity, which requires context to
 * be an Activity.
 */
package com.quabelix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.quabelix.R;
import com.quabelix.image.RoundedTransformation;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.Prefs;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.melnykov.fab.FloatingActionButton;
import com.parse.ParseGeoPoint;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;
import java.util.List;

public class ConversationListAdapter extends BaseSwipeAdapter {

	/**
	 * The list is kept by reference. Rooms added to or removed from it by the caller therefore
	 * change getCount and the rows built afterwards.
	 */
	public ConversationListAdapter(Context context, int layoutResourceId,
			List<ChatRoom> conversations) {
		super();
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.conversations = conversations;

		BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
		roundedTransformation = new RoundedTransformation(bitmapPool, 50, 10);
	}

	public int getCount() {
		return conversations.size();
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * A row's id is simply its index, so ids shift whenever rooms are removed from the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Distance in miles between the product and the saved location, or the
	 * current user's position when no location is saved; 0 if either is unknown.
	 */
	int distanceToProduct(Product product) {
		int distance = 0;

		ParseGeoPoint productPoint = product.getParseGeoPoint("position");
		ParseGeoPoint point = new ParseGeoPoint();
		String lat = Prefs.getString("latitude", "");
		String lng = Prefs.getString("longitude", "");
		// A saved location is used only when both latitude and longitude are non-empty. A stored
		// value that is not a number makes parseDouble throw. If either value is empty, the
		// current user's stored position is used instead.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			point.setLatitude(Double.parseDouble(lat));
			point.setLongitude(Double.parseDouble(lng));
		} else {
			if (UserProfile.getCurrentUser() != null)
				point = UserProfile.getCurrentUser().getParseGeoPoint(
						"position");
		}

		if (point!= null && productPoint != null) {
			// The cast drops the fraction, so 12.8 miles becomes 12.
			distance = (int) point.distanceInMilesTo(productPoint);

		}
		return distance;
	}

	/**
	 * Returns only the largest non-zero unit. A day label has no leading space; the others start
	 * with one. For example, 90,061,000 ms is 1 day, 1 h, 1 min and 1 s, which gives "1" plus
	 * short_day. A gap of 3,725,000 ms gives " 1" plus short_hour. A gap under one second, or a
	 * negative one, gives an empty string.
	 */
	private String formatElapsedTime(Date pastDate, Date currentDate) {
		String elapsedTime = "";

		long diff = currentDate.getTime() - pastDate.getTime();
		long second = 1000;
		long minute = 60 * second;
		long hour = 60 * minute;
		long day = 24 * hour;

		long days = diff / day;
		long value = diff % day;
		long hours = value / hour;
		value = value % hour;
		long minutes = value / minute;
		value = value % minute;
		long seconds = (value % minute) / 1000;

		if (days > 0) {
			elapsedTime = days
					+ context.getResources().getString(R.string.short_day);
		} else if (hours > 0) {
			elapsedTime = " " + hours
					+ context.getResources().getString(R.string.short_hour);
		} else if (minutes > 0) {
			elapsedTime = " " + minutes
					+ context.getResources().getString(R.string.short_minute);
		} else if (seconds > 0) {
			elapsedTime = " " + seconds
					+ context.getResources().getString(R.string.short_seconds);
		}

		return elapsedTime;
	}

	/**
	 * Package-visible so that the listener classes can read rooms by position and use the context
	 * to build dialogs, toasts and intents.
	 */
	List<ChatRoom> conversations = null;
	Context context;
	private int layoutResId;
	private RoundedTransformation roundedTransformation;



	/**
	 * The dialog's confirm button deletes the room at this position through DeleteConfirmListener.
	 * Its cancel button only dismisses. Until the dialog is answered, the position must still
	 * index the same room.
	 */
	final void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.delete_product));
		builder.setMessage(context.getResources().getString(
				R.string.msg_do_you_want_to_delete_conversation));
		builder.setPositiveButton(
				context.getResources().getString(R.string.delete),
				new DeleteConfirmListener(this, position));
		builder.setNegativeButton(
				context.getResources().getString(R.string.no_thanks),
				new DismissDialogListener(this));
		builder.show();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same id, and both row-building methods find the row's swipe layout
		// through it.
		return R.id.swipe;
	}

	/**
	 * Builds a new row for the room at position, with a layout inflated without a parent. Its
	 * listeners come from the unbound family: SwipeToggleListener, SwipeDeleteListener, and
	 * OpenChatListener, which sends no distance.
	 */
	@Override
	public View generateView(final int position, ViewGroup parent) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.list_item_message, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));

		swipeLayout.setOnClickListener(new SwipeToggleListener(this, swipeLayout));

		TextView tvProductName = (TextView) v
				.findViewById(R.id.tv_product_name);
		tvProductName.setText(conversations.get(position).getProductTitle());

		TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
		Date currentDate = new Date();
		// Here the label comes from the room's update time, whereas fillValues uses the created
		// date. If the room has no date, the label is left as inflated.
		Date updatedDate = conversations.get(position).getUpdatedAt();
		if (currentDate != null && updatedDate != null) {
			String timeAgo = formatElapsedTime(updatedDate, currentDate);
			tvTime.setText(timeAgo);
		}

		ImageView ivUserAvatar = (ImageView) v
				.findViewById(R.id.iv_user_avatar);
		// The avatar is a square a quarter of the screen width wide, so a 1080 px wide screen
		// gives 270 × 270.
		ViewUtils.setViewSize(ivUserAvatar,
				ScreenUtils.getScreenWidth(context) / 4,
				ScreenUtils.getScreenWidth(context) / 4);

		final AVLoadingIndicatorView pbLoading = (AVLoadingIndicatorView) v
				.findViewById(R.id.progress_bar);
		// The indicator and the launcher icon stay as placeholders until the Glide target hides
		// the indicator.
		pbLoading.setVisibility(View.VISIBLE);

		ivUserAvatar.setImageResource(R.drawable.ic_launcher);
		String url = conversations.get(position).getSellerPhotoUrl();

		// With no URL no load will ever finish to hide the indicator, so the default avatar is set
		// and the indicator is hidden right here.
		if (!TextUtils.isEmpty(url)) {

			Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
					.centerCrop().crossFade()
					.into(new AvatarLoadTarget(this, ivUserAvatar, pbLoading));

		} else {

			ivUserAvatar.setImageResource(R.drawable.ic_default_avatar);
			pbLoading.setVisibility(View.GONE);
		}

		FloatingActionButton btnDelete = (FloatingActionButton) v
				.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new SwipeDeleteListener(this, swipeLayout, position));

		final FloatingActionButton btnView = (FloatingActionButton) v
				.findViewById(R.id.btn_view);
		btnView.setOnClickListener(new OpenChatListener(this, swipeLayout, position));

		return v;
	}

	/**
	 * Binds the room at position into an existing row and does nothing when v is null. Compared
	 * with generateView, it also shows the seller name, dates the row by the created date, and
	 * attaches the Bound listeners. Its open button also sends the product distance.
	 */
	@Override
	public void fillValues(final int position, View v) {

		if (v != null) {
			final SwipeLayout swipeLayout = (SwipeLayout) v
					.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.setOnClickListener(new BoundSwipeToggleListener(this, swipeLayout));

			TextView tvProductName = (TextView) v
					.findViewById(R.id.tv_product_name);
			tvProductName.setText(conversations.get(position).getProductTitle());

			TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
			Date currentDate = new Date();
			Date updatedDate = conversations.get(position).getCreatedDate();
			if (currentDate != null && updatedDate != null) {
				String timeAgo = formatElapsedTime(updatedDate, currentDate);
				tvTime.setText(timeAgo);
			}

			TextView tvUserName = (TextView) v
					.findViewById(R.id.tv_last_message);
			// The seller name is written into the view whose id is tv_last_message.
			tvUserName.setText(conversations.get(position).getSellerName());

			ImageView ivUserAvatar = (ImageView) v
					.findViewById(R.id.iv_user_avatar);
			ViewUtils.setViewSize(ivUserAvatar,
					ScreenUtils.getScreenWidth(context) / 4,
					ScreenUtils.getScreenWidth(context) / 4);

			final AVLoadingIndicatorView pbLoading = (AVLoadingIndicatorView) v
					.findViewById(R.id.progress_bar);
			pbLoading.setVisibility(View.VISIBLE);

			ivUserAvatar.setImageResource(R.drawable.ic_launcher);
			String url = conversations.get(position).getSellerPhotoUrl();

			if (!TextUtils.isEmpty(url)) {

				Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
						.centerCrop().crossFade()
						.into(new BoundAvatarLoadTarget(this, ivUserAvatar, pbLoading));

			} else {

				ivUserAvatar.setImageResource(R.drawable.ic_default_avatar);
				pbLoading.setVisibility(View.GONE);
			}

			FloatingActionButton btnDelete = (FloatingActionButton) v
					.findViewById(R.id.btn_delete);
			btnDelete.setOnClickListener(new BoundSwipeDeleteListener(this, swipeLayout,
					position));

			final FloatingActionButton btnView = (FloatingActionButton) v
					.findViewById(R.id.btn_view);
			// Unlike generateView's open button, this one adds the distance computed by
			// distanceToProduct to the launch intent.
			btnView.setOnClickListener(new OpenChatWithDistanceListener(this, swipeLayout,
					position));
		}

	}


}
