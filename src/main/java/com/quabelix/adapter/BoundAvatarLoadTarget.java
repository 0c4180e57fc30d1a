package com.quabelix.adapter;

import android.view.View;
import android.widget.ImageView;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * Load target for rows rebound by fillValues. It hides that row's spinner once an image resource
 * is delivered.
 */
class BoundAvatarLoadTarget extends com.a.a.h.b.d {
	final ConversationListAdapter adapter;
	final AVLoadingIndicatorView progressBar;

	BoundAvatarLoadTarget(ConversationListAdapter adapter, ImageView photoImageView, AVLoadingIndicatorView progressBar) {
		super(photoImageView);
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public void a(com.a.a.d.d.b.b resource, com.a.a.h.a.d glideAnimation) {
		super.a(resource, glideAnimation);
		progressBar.setVisibility(View.GONE);

	}
}
