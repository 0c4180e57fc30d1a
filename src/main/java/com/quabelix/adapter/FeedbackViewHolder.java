/*
 * Caches a feedback row's name, time and text views for reuse.
 */
package com.quabelix.adapter;

import android.widget.TextView;

class FeedbackViewHolder {
	TextView user;
	TextView timeView;
	TextView feedback;
}
