/*
 * Caches one user row's name, time, avatar, comment and loading indicator views.
 */
package com.quabelix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

class UserViewHolder {
	TextView userName;
	TextView timeView;
	ImageView avatar;
	TextView comment;	
	AVLoadingIndicatorView progressBar;
}
