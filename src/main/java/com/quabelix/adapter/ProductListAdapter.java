/*
 * Binds products to list rows with the view-holder pattern: a row's first bind inflates it and
 * caches its child views in a ProductViewHolder on the view's tag, and later binds reuse them.
 * Each bind loads the first photo through Glide, fills the texts, sets the favorite checkbox for
 * the signed-in user and attaches a click that opens the product's details. Whether favorites show
 * is decided in the constructor from the current user and can be changed with setShowFavorite.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quabelix.R;
import com.quabelix.activity.MainActivity;
import com.quabelix.activity.ProductDetailsActivity;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Product> {
	Context context;
	private int layoutResId;
	List<Product> products = null;
	/**
	 * Stays false when no user is signed in.
	 */
	private boolean showFavorite = false;

	public ProductListAdapter(Context context, int layoutResourceId, List<Product> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		layoutResId = layoutResourceId;
		products = data;
		UserProfile currentUser = (UserProfile) UserProfile.getCurrentUser();
		if (currentUser != null) {
			// Regular users always see favorites; other users only once their email is verified.
			if (currentUser.isRegularUser()) {
				showFavorite = true;
			} else {
				showFavorite = currentUser.isEmailVerified();
			}
		}
	}

	/**
	 * Overrides the constructor's decision; rows pick it up when next bound.
	 */
	public void setShowFavorite(boolean showFavorite) {
		this.showFavorite = showFavorite;
	}

	@Override
	public int getCount() {
		// No null check, so products must not be null.
		return products.size();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, parent, false);

			holder = new ProductViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			// Sized only on inflation, since a recycled row keeps its square of one third the
			// screen width.
			ViewUtils.setViewSize(holder.photo, ScreenUtils.getScreenWidth(context) / 3,
					ScreenUtils.getScreenWidth(context) / 3);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.name.setSelected(true);
			holder.description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.favorite = (CheckBox) convertView.findViewById(R.id.cb_favorite);
			holder.progressBar = (AVLoadingIndicatorView) convertView.findViewById(R.id.progress_bar);
			// The tag carries the holder to the reuse branch below.
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}

		final AVLoadingIndicatorView progressBar = holder.progressBar;
		// Shown on every bind; PhotoLoadTarget or the empty-URL branch hides it.
		progressBar.setVisibility(View.VISIBLE);
		String photoUrl = products.get(position).getFirstPhotoUrl();
		if (!TextUtils.isEmpty(photoUrl)) {
			Glide.with(context).load(photoUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
					.into(new PhotoLoadTarget(holder.photo, progressBar));
		} else {
			// Clears the picture a recycled row showed before, since no load will replace it, and
			// cancels a load still pending for it.
			Glide.clear(holder.photo);
			holder.photo.setImageDrawable(null);
			progressBar.setVisibility(View.GONE);
		}
		holder.name.setText(products.get(position).getTitle());
		holder.description.setText(products.get(position).getDescription());
		holder.price.setText(products.get(position).getPrice() + "");
		holder.location.setText(products.get(position).getLocationName());
		// Set before setChecked below, so a setChecked that changes the box's state calls
		// onCheckedChanged and adds or removes this product's favorite.
		holder.favorite.setOnCheckedChangeListener(new FavoriteCheckedListener(position));
		// INVISIBLE keeps the box's space, so rows line up with or without it.
		if (UserProfile.getCurrentUser() == null) {
			holder.favorite.setVisibility(View.INVISIBLE);
		} else {
			if (showFavorite) {
				holder.favorite.setVisibility(View.VISIBLE);
				if (products.get(position).isFavorited()) {
					holder.favorite.setChecked(true);
				} else {
					holder.favorite.setChecked(false);
				}
			} else {
				holder.favorite.setVisibility(View.INVISIBLE);
			}
		}

		convertView.invalidate();
		// Replaced on each bind so a recycled row opens the product now at this position.
		convertView.setOnClickListener(new ItemClickListener(position));
		return convertView;
	}

	class PhotoLoadTarget extends GlideDrawableImageViewTarget {

		final AVLoadingIndicatorView progressBar;

		public PhotoLoadTarget(ImageView view, AVLoadingIndicatorView progressBar) {
			super(view);
			this.progressBar = progressBar;
		}

		@Override
		public void onResourceReady(GlideDrawable drawable,
					  GlideAnimation anim) {
			super.onResourceReady(drawable, anim);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			super.onLoadFailed(e, errorDrawable);
			progressBar.setVisibility(View.GONE);
		}
	}

	class ItemClickListener implements View.OnClickListener {
		private final int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clears the static needsReload flag and, when hosted by MainActivity, sets its
			// skipRefresh before details open.
			MainActivity.needsReload = false;
			if (context instanceof MainActivity) {
				((MainActivity) context).skipRefresh = true;
			}
			Intent intent = new Intent(context, ProductDetailsActivity.class);
			intent.putExtra("product_id", products.get(position).getObjectId());
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	class FavoriteCheckedListener implements CompoundButton.OnCheckedChangeListener {
		final int position;

		public FavoriteCheckedListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uses the current user's object ID; the box is only visible while a user is signed
			// in.
			if (isChecked) {
				products.get(position).addFavorite(UserProfile.getCurrentUser().getObjectId());
			} else {
				products.get(position).removeFavorite(UserProfile.getCurrentUser().getObjectId());
			}
		}
	}
}
