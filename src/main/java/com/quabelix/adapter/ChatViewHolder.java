/*
 * Caches one chat row's four views so a recycled row skips lookups.
 */
package com.quabelix.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ChatViewHolder {
	TextView contentView;
	TextView timeView;
	ImageView myAvatar;
	ImageView chatterAvatar;
}
