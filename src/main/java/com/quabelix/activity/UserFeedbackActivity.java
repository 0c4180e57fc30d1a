/*
 * Shows the comments left for one user, whose id, name and avatar URL arrive as intent extras, and
 * lets the signed-in user add one. onCreate binds the views and calls initViews, which sets up the
 * header, the pull-to-refresh layout and an adapter over the shared feedbacks list, fills the
 * profile strip and starts the first load. loadFeedbacks asks Parse for Comment objects whose
 * forUserId equals that id, oldest first, and replaces the list contents in its callback; a swipe
 * calls it again without the center spinner. sendFeedback saves a new Comment and appends it to
 * the list once the save reports success.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabelix.R;
import com.quabelix.adapter.FeedbackAdapter;
import com.quabelix.model.Comment;
import com.quabelix.model.UserProfile;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class UserFeedbackActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.header)
    Header header;
    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.lv_feedbacks)
    ListView feedbacksList;

    /**
     * Backing list shared with feedbackAdapter; it is only changed in place and the adapter
     * notified, never reassigned after initViews, so the adapter always shows its current
     * contents.
     */
    List<Comment> feedbacks;
    FeedbackAdapter feedbackAdapter;

    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;
    @InjectView(R.id.edt_feedback)
    EditText feedbackEdit;
    @InjectView(R.id.btn_send)
    Button sendButton;
    @InjectView(R.id.iv_avatar)
    ImageView avatarView;
    @InjectView(R.id.tv_name)
    TextView nameView;

    /**
     * Id of the user whose feedback is shown, read from the "user_id" extra; it filters the query
     * and is stored on every new comment.
     */
    private String userId;

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * visibleProgress shows the center spinner only for the first load, while swipe refreshes rely
     * on the layout's own indicator. The list is emptied and the adapter notified before querying,
     * so old rows vanish while the request runs.
     */
    private void loadFeedbacks(boolean visibleProgress) {
        if (visibleProgress)
            progressBar.setVisibility(View.VISIBLE);

        if (feedbacks != null) {
            feedbacks.clear();
        }

        feedbackAdapter.notifyDataSetChanged();

        ParseQuery<Comment> query = Comment.createQuery();
        query.whereEqualTo("forUserId", userId);
        query.orderByAscending("createdAt");

        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> list, ParseException e) {
                // Both indicators stop whether the query succeeded or failed.
                progressBar.setVisibility(View.GONE);
                // stop refreshing
                refreshLayout.setRefreshing(false);

                // On error the list stays empty, since it was cleared before the query, and the
                // error text is shown.
                if (e != null) {
                    Toast.makeText(UserFeedbackActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // Cleared again, so a load that overlapped this one leaves no duplicates.
                    feedbacks.clear();
                    feedbacks.addAll(list);
                    feedbackAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Must run after ButterKnife.inject and before any load: it creates the list and adapter that
     * loadFeedbacks clears and notifies, and it sets userId before the query uses it.
     */
    private void initViews() {
        header.setHeaderTitle(getResources().getString(R.string.profile));
        header.setMenuType(MenuType.BACK);

        refreshLayout.setColorSchemeResources(R.color.primary_green);
        refreshLayout.setOnRefreshListener(this);

        feedbacks = new ArrayList<Comment>();
        feedbackAdapter = new FeedbackAdapter(this, R.layout.list_item_feedback, feedbacks);
        feedbacksList.setAdapter(feedbackAdapter);

        userId = this.getIntent().getStringExtra("user_id");

        // The avatar is a square one sixth of the screen width; if getScreenWidth returns 1080, it
        // is 180 by 180.
        avatarView.getLayoutParams().width = ScreenUtils.getScreenWidth(this) / 6;
        avatarView.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 6;

        String avatarUrl = this.getIntent().getStringExtra("user_profile_url");

        // Glide is skipped when the URL extra is missing or empty, leaving the image view as the
        // layout set it.
        if (!TextUtils.isEmpty(avatarUrl))
            Glide.with(this).load(avatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(avatarView);

        String userName = this.getIntent().getStringExtra("user_name");
        nameView.setText(userName);

        loadFeedbacks(true);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads without the center spinner.
        loadFeedbacks(false);
    }

    @OnClick(R.id.btn_send)
    void sendFeedback() {
        // Nothing is saved when validateEditText returns false for the field; the message string
        // is passed along to it.
        if (ViewUtils.validateEditText(this, feedbackEdit, getResources().getString(R.string.msg_add_feedback))) {
            String strFeedback = feedbackEdit.getText().toString();

            final Comment comment = new Comment();
            comment.setText(strFeedback);
            comment.setForUserId(userId);
            comment.setWriter((UserProfile) UserProfile.getCurrentUser());

            // saveEventually may report later; only on success is the comment appended at the end,
            // matching the oldest-first order, and the input cleared, so a failed save keeps the
            // typed text.
            comment.saveEventually(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        feedbacks.add(comment);
                        feedbackAdapter.notifyDataSetChanged();
                        feedbackEdit.setText("");
                    }
                }
            });

            // The keyboard is hidden right away, without waiting for the save.
            hideKeyboard(feedbackEdit);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses no enter animation and slides this screen out downward; it follows
        // super.onBackPressed, which finishes the activity.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_user_feedback);
        ButterKnife.inject(this);

        initViews();
    }
}
