/*
 * Supplies one pager page per image URL, each inflated from the given layout with its photo loaded
 * by Glide. An ImageLoadTarget ties each load to that page's spinner, showing it when a load
 * starts and hiding it once the image is ready. instantiateItem returns the page view itself as
 * the page key, which is what isViewFromObject compares and destroyItem removes. Tapping a photo
 * passes its URL to the ProductDetailsActivity that hosts the pager.
 */
package com.quabelix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quabelix.R;
import com.quabelix.activity.ProductDetailsActivity;
import com.quabelix.util.ScreenUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class ImagePagerAdapter extends PagerAdapter {

	Context context;
	private int layoutResId;
	String[] imageUrls;
	private int imageSize;

	public ImagePagerAdapter(Context context, int layoutResId, String[] imageUrls) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.imageUrls = imageUrls;
		// Computed once from 35% of screen height, so a 2000 px screen gives 700, used as both
		// width and height so Glide loads each page as a 700x700 centre crop.
		imageSize = (int) (ScreenUtils.getScreenHeight(context) * 0.35f);
	}

	@Override
	public int getCount() {
		// A null array yields an empty pager rather than a crash.
		return imageUrls != null ? imageUrls.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Not attached here; the view is added to the container below and returned as the page
		// key.
		View v = inflater.inflate(layoutResId, container, false);
		final ImageView ivImage = (ImageView) v.findViewById(R.id.iv_photo);
		// The listener keeps this position so a tap opens this page's own URL.
		ivImage.setOnClickListener(new ImageClickListener(position));
		final AVLoadingIndicatorView progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.progress_bar);
		Glide.with(context).load(imageUrls[position])
				.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().override(imageSize, imageSize).crossFade()
				.into(new ImageLoadTarget(ivImage, progressBar, v));

		container.addView(v);
		return v;
	}

	class ImageLoadTarget extends GlideDrawableImageViewTarget {

		final AVLoadingIndicatorView progressBar;
		final View v;

		public ImageLoadTarget(ImageView view, AVLoadingIndicatorView progressBar, View v) {
			super(view);
			this.progressBar = progressBar;
			this.v = v;
		}


		@Override
		public void onResourceReady(GlideDrawable resource,
					  GlideAnimation transition) {
			super.onResourceReady(resource, transition);
			progressBar.setVisibility(View.GONE);
			// Redraws the page once the spinner is gone.
			v.invalidate();
		}

		/**
		 * Shows the spinner again; onResourceReady hides it.
		 */
		@Override
		public void onLoadStarted(Drawable placeholder) {
			super.onLoadStarted(placeholder);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	class ImageClickListener implements View.OnClickListener {
		private final int position;

		public ImageClickListener(int position) {
			this.position = position;
		}

		/**
		 * Casts context, so the pager must be hosted by a ProductDetailsActivity.
		 */
		@Override
		public void onClick(View v) {
			((ProductDetailsActivity)context).showImageDetails(imageUrls[position]);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the inflated layout's root to be a FrameLayout.
		container.removeView((FrameLayout) object);
	}
}
