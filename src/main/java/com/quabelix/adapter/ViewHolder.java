/*
 * Caches a row's avatar, name and unfollow views for reuse by FollowingAdapter.
 */
package com.quabelix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	ImageView avatar;
	TextView name;
	TextView unfollow;
}
