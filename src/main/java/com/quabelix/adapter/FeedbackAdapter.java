/*
 * Binds comments to list rows showing the writer's display name, the comment text and its creation
 * date. getView inflates a row and keeps its FeedbackViewHolder in the view tag, or reuses the tag
 * of a recycled row. It then fills the three text views from the comment at that position.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabelix.R;
import com.quabelix.model.Comment;
import com.quabelix.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends ArrayAdapter<Comment> {

	private Context context;
	private int layoutResId;
	private List<Comment> items = null;

	public FeedbackAdapter(Context context, int layoutResId, List<Comment> data) {
		super(context, layoutResId, data);
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = data;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = view;
		FeedbackViewHolder holder = null;

		// Lookups happen only on first inflation; recycled rows read the holder back from the tag.
		if (itemView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			itemView = layoutInflater.inflate(layoutResId, parent, false);
			holder = new FeedbackViewHolder();

			holder.user = (TextView) itemView.findViewById(R.id.tv_user);
			holder.timeView = (TextView) itemView.findViewById(R.id.tv_time);
			holder.feedback = (TextView) itemView
					.findViewById(R.id.tv_feedback);

			itemView.setTag(holder);
		} else {
			holder = (FeedbackViewHolder) itemView.getTag();
		}

		UserProfile user = items.get(position).getWriter();
		// With no writer the name view is emptied, so a recycled row shows no earlier writer.
		if (user != null) {
			holder.user.setText(user.getDisplayName());
		} else {
			holder.user.setText("");
		}

		holder.feedback.setText(items.get(position).getText());

		Date createdDate = items.get(position).getCreatedDate();
		// Formats in the default locale as a month abbreviation, two-digit day and four-digit
		// year. The created date is passed straight in, so it must not be null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
		String date = dateFormat.format(createdDate);
		holder.timeView.setText(date);

		return itemView;
	}

}
