/*
 * Glide target that puts a downloaded avatar into a row's image view and then hides that row's
 * loading indicator. generateView creates one for each row whose seller photo URL is not empty.
 */
package com.quabelix.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.wang.avi.AVLoadingIndicatorView;

class AvatarLoadTarget extends GlideDrawableImageViewTarget {
	final ConversationListAdapter adapter;
	final AVLoadingIndicatorView progressBar;

	AvatarLoadTarget(ConversationListAdapter adapter, ImageView photoImageView, AVLoadingIndicatorView progressBar) {
		super(photoImageView);
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
		super.onResourceReady(resource, glideAnimation);
		// The indicator is hidden after the superclass has set the drawable. No failure callback
		// is overridden, so this target changes the indicator only when a load succeeds.
		progressBar.setVisibility(View.GONE);

	}
}
