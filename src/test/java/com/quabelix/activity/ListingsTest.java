/*
 * Covers the seller-side screens: your own listings with swipe actions, editing a product, a
 * seller's page with following, feedback, followed users, product comments with notifications, and
 * reporting a listing by mail. Tests create users, products and comments through Parse, then start
 * each activity with the intent extras it reads. They assert both on-screen fields and stored
 * rows, read with query or changed with rest. signUp leaves the new user as the current one, so
 * each test's last sign-up is the acting user, and logIn switches back to an earlier one. Where
 * the backend gives no fixed order, results are compared as sets or by a position looked up first.
 */
package com.quabelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import com.daimajia.swipe.SwipeLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quabelix.AppTestCase;
import com.quabelix.R;
import com.quabelix.model.Comment;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** My listings, editing, a seller's page, following, feedback, comments, reports. */
public class ListingsTest extends AppTestCase {

    /**
     * Reuses the browse helper with the fixed country "Land" and sets the seller, because these
     * screens pick products by seller, not by place.
     */
    static Product product(UserProfile seller, String title, long relistedAt) {
        Product product = BrowseTest.product(title, "Land", relistedAt);
        product.setSeller(seller);
        return product;
    }

    /**
     * Builds a query where-clause that matches one row by its object id.
     */
    static String byId(ParseObject object) {
        return "{\"objectId\":\"" + object.getObjectId() + "\"}";
    }

    /**
     * Returns a set, because these lists do not fix the order in which the backend returns them.
     */
    static Set<String> titles(Iterable<Product> products) {
        Set<String> titles = new HashSet<String>();
        for (Product product : products) {
            titles.add(product.getTitle());
        }
        return titles;
    }

    /**
     * Builds a where-clause using $relatedTo. It returns the users held in the given user's follow
     * relation, so stored follows can be checked.
     */
    static String relatedTo(UserProfile user) {
        return "{\"$relatedTo\":{\"object\":" + pointer("_User", user.getObjectId()) + ",\"key\":\"follow\"}}";
    }

    @Test
    public void myListingsSwipeToRelistEditViewAndDelete() throws Exception {
        UserProfile user = signUp("lister", true);
        long now = System.currentTimeMillis();
        Product fresh = product(user, "fresh", now);
        // Sets relistedAt ten days back (10 × 86,400,000 ms). The test expects only this product
        // to offer the relist button.
        Product expired = product(user, "expired", now - 10L * 86400000L);
        Product deleted = product(user, "deleted", now);
        deleted.setDeleted(true);
        ParseObject.saveAll(Arrays.asList(fresh, expired, deleted));

        MyListingActivity screen = start(MyListingActivity.class, new Intent());
        // A double refresh, then a settle. Exactly two rows must remain: the deleted product is
        // left out and no load adds duplicates.
        screen.onRefresh();
        screen.onRefresh();
        await("listings", () -> screen.listings.size() >= 2 && !screen.swipeRefreshLayout.isRefreshing());
        settle();
        assertEquals(2, screen.listings.size());
        assertEquals(new HashSet<String>(Arrays.asList("fresh", "expired")), titles(screen.listings));
        // The order is not fixed, so the expired row's index is found first and the fresh one
        // takes the other.
        int expiredAt = screen.listings.get(0).getTitle().equals("expired") ? 0 : 1;
        View expiredRow = screen.adapter.getView(expiredAt, null, screen.productList);
        View freshRow = screen.adapter.getView(1 - expiredAt, null, screen.productList);
        assertEquals(View.GONE, freshRow.findViewById(R.id.btn_relisted).getVisibility());
        assertEquals(View.VISIBLE, expiredRow.findViewById(R.id.btn_relisted).getVisibility());
        // A row built for the expired product and then reused for the fresh one must hide the
        // relist button again. The adapter therefore has to reset visibility on reuse, not only
        // set it.
        View reused = screen.adapter.getView(expiredAt, null, screen.productList);
        screen.adapter.getView(1 - expiredAt, reused, screen.productList);
        assertEquals(View.GONE, reused.findViewById(R.id.btn_relisted).getVisibility());

        SwipeLayout swipe = (SwipeLayout) freshRow.findViewById(R.id.swipe);
        swipe.performClick();
        assertTrue(swipe.isOpen());

        // relistedAt is stored as a date object whose iso string has a fixed format. Later times
        // therefore also compare greater as strings.
        String before = query("Products", byId(expired)).getJSONObject(0).getJSONObject("relistedAt").getString("iso");
        expiredRow.findViewById(R.id.btn_relisted).performClick();
        await("relisted", () -> expiredRow.findViewById(R.id.btn_relisted).getVisibility() == View.GONE);
        assertEquals("Product relisted", toast());
        String after = query("Products", byId(expired)).getJSONObject(0).getJSONObject("relistedAt").getString("iso");
        assertTrue(after.compareTo(before) > 0);

        // Edit starts EditProductActivity with product_id, and it also closes the open swipe.
        freshRow.findViewById(R.id.btn_edit).performClick();
        Intent edit = nextStarted(screen);
        assertEquals(EditProductActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(fresh.getObjectId(), edit.getStringExtra("product_id"));
        assertFalse(swipe.isOpen());
        freshRow.findViewById(R.id.btn_view).performClick();
        Intent view = nextStarted(screen);
        assertEquals(ProductDetailsActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(fresh.getObjectId(), view.getStringExtra("product_id"));

        freshRow.findViewById(R.id.btn_delete).performClick();
        // Delete waits for the confirmation dialog. Confirming marks the row as deleted rather
        // than removing it, then reloads the list down to one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("deleted and reloaded", () -> screen.listings.size() == 1);
        assertEquals("expired", screen.listings.get(0).getTitle());
        assertTrue(query("Products", byId(fresh)).getJSONObject(0).getBoolean("deleted"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editingLoadsTheProductAndSavesItsFieldsAndPhotos() throws Exception {
        UserProfile user = signUp("editor", true);
        Product product = product(user, "old title", System.currentTimeMillis());
        product.setCategory(3);
        product.save();
        place("Editland", "State", "Town", "54321");
        saveLocation();

        EditProductActivity screen = start(EditProductActivity.class, new Intent().putExtra("product_id", product.getObjectId()));
        await("loaded", () -> screen.detailsScroll.getVisibility() == View.VISIBLE);
        assertEquals("old title", screen.productTitle.getText().toString());
        // The stored price 10 is shown as "10.0". The spinners open at position 3 for category 3
        // and at position 2 for a product with used 0.
        assertEquals("10.0", screen.productPrice.getText().toString());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spn_category)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spn_status)).getSelectedItemPosition());

        // Overwriting the ACL with public read only takes away the owner's write access. The save
        // must then fail with a toast while the screen stays open. The next rest call gives write
        // access back.
        rest("PUT", "classes/Products/" + product.getObjectId(), "{\"ACL\":{\"*\":{\"read\":true}}}");
        click(screen, R.id.btn_add_product);
        await("save refused", () -> "The product could not be saved".equals(toast()));
        assertFalse(screen.isFinishing());
        rest("PUT", "classes/Products/" + product.getObjectId(), "{\"ACL\":{\"*\":{\"read\":true},\""
                + user.getObjectId() + "\":{\"read\":true,\"write\":true}}}");

        click(screen, R.id.iv_photo_1);
        // The dialog's negative button leads to a picker started for a result. Idling the main
        // looper runs the click handler before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = SellTest.write(new File(screen.getCacheDir(), "new.jpg"), SellTest.jpeg(400, 300));
        // Sends back a 400×300 JPEG written into the cache dir as the picked photo.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        type(screen, R.id.edt_title, "new title");
        type(screen, R.id.edt_price, "7.5");
        ((Spinner) screen.findViewById(R.id.spn_status)).setSelection(1);
        click(screen, R.id.btn_add_product);
        // Finishing means the fields were saved. The photo upload can land later, so newPhoto1 is
        // polled on its own.
        await("saved", screen::isFinishing);
        await("photo uploaded", () -> query("Products", byId(product)).getJSONObject(0).has("newPhoto1"));
        JSONObject saved = query("Products", byId(product)).getJSONObject(0);
        assertEquals("new title", saved.getString("title"));
        assertEquals(7.5, saved.getDouble("price"), 0.001);
        assertEquals(1, saved.getInt("used"));
        // The country is taken from the place set before the screen opened, not kept from the
        // product's original "Land".
        assertEquals("Editland", saved.getString("country"));
    }

    @Test
    public void aSellersPageListsTheirProductsFollowsThemAndOpensTheirFeedback() throws Exception {
        UserProfile seller = signUp("seller", true);
        // The relist times are 1 and 2 ms after the epoch, far in the past. They are still listed,
        // while the deleted product is not.
        Product deleted = product(seller, "sold", 1);
        deleted.setDeleted(true);
        ParseObject.saveAll(Arrays.asList(product(seller, "chair", 1), product(seller, "table", 2), deleted));
        UserProfile viewer = signUp("viewer", true);
        Intent intent = new Intent().putExtra("seller_id", seller.getObjectId()).putExtra("seller_name", "Sally")
                .putExtra("seller_profile_image_url", "http://img.example/sally.png");

        UserListingActivity page = start(UserListingActivity.class, intent);
        // The double refresh and settle again check that overlapping loads leave exactly the two
        // live products.
        page.onRefresh();
        page.onRefresh();
        await("products", () -> page.products.size() >= 2);
        settle();
        assertEquals(2, page.products.size());
        assertEquals(new HashSet<String>(Arrays.asList("chair", "table")), titles(page.products));
        assertEquals("Sally", page.tvUsername.getText().toString());
        assertEquals(View.VISIBLE, page.tvFollow.getVisibility());
        // Following shows a toast, hides the follow button and stores the seller in the viewer's
        // follow relation.
        click(page, R.id.tv_follow);
        await("followed", () -> "You are now following this seller".equals(toast()));
        assertEquals(View.GONE, page.tvFollow.getVisibility());
        assertEquals(seller.getObjectId(), query("_User", relatedTo(viewer)).getJSONObject(0).getString("objectId"));

        click(page, R.id.tv_feedback);
        Intent feedback = nextStarted(page);
        assertEquals(UserFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(seller.getObjectId(), feedback.getStringExtra("user_id"));
        assertEquals("Sally", feedback.getStringExtra("user_name"));
        assertEquals("http://img.example/sally.png", feedback.getStringExtra("user_profile_url"));

        // With an unknown seller id the load ends with no seller, and clicking follow does
        // nothing, so the button stays visible.
        UserListingActivity unknown = start(UserListingActivity.class, new Intent().putExtra("seller_id", "nosuchseller"));
        await("seller not found", () -> unknown.progressBar.getVisibility() == View.GONE);
        click(unknown, R.id.tv_follow);
        assertEquals(View.VISIBLE, unknown.tvFollow.getVisibility());

        // When signed out, the follow button is hidden and feedback leads to the login screen
        // instead.
        ParseUser.logOut();
        UserListingActivity signedOut = start(UserListingActivity.class, intent);
        await("products signed out", () -> signedOut.products.size() == 2);
        assertEquals(View.GONE, signedOut.tvFollow.getVisibility());
        click(signedOut, R.id.tv_feedback);
        assertEquals(LoginActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());
    }

    @Test
    public void feedbackListsOldestFirstAndPostsNewFeedback() throws Exception {
        UserProfile subject = signUp("subject", true);
        signUp("writer", true);
        for (String text : new String[] {"good seller", "fast reply"}) {
            Comment comment = new Comment();
            comment.setText(text);
            comment.setForUserId(subject.getObjectId());
            comment.setWriter((UserProfile) ParseUser.getCurrentUser());
            comment.save();
        }
        UserFeedbackActivity screen = start(UserFeedbackActivity.class,
                new Intent().putExtra("user_id", subject.getObjectId()).putExtra("user_name", "Pat"));
        // Feedback is listed oldest first, so the comment saved first comes first.
        await("feedback", () -> screen.feedbacks.size() == 2);
        assertEquals("good seller", screen.feedbacks.get(0).getText());
        assertEquals("Pat", screen.nameView.getText().toString());
        refuses(screen, R.id.btn_send, "Please write your feedback");
        type(screen, R.id.edt_feedback, "great lamp");
        click(screen, R.id.btn_send);
        await("posted", () -> screen.feedbacks.size() == 3);
        // After a post the comment appears in the list and the input field is cleared. The text is
        // stored under the column comment.
        assertEquals("", screen.feedbackEdit.getText().toString());
        JSONArray saved = query("Comments", "{\"forUserId\":\"" + subject.getObjectId() + "\",\"comment\":\"great lamp\"}");
        assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getJSONObject(0).getJSONObject("writer").getString("objectId"));

        // Even with Comments queries switched off, a refresh must still stop its spinner. The
        // finally block turns queries back on for later tests.
        queries("Comments", false);
        try {
            screen.refreshLayout.setRefreshing(true);
            screen.onRefresh();
            await("refresh stopped", () -> !screen.refreshLayout.isRefreshing());
        } finally {
            queries("Comments", true);
        }
    }

    @Test
    public void followedUsersAreListedUnfollowedAndOpened() throws Exception {
        UserProfile first = signUp("first", true);
        UserProfile second = signUp("second", true);
        UserProfile user = signUp("follower", true);
        // Builds the follow relation directly, so the screen has two followees to list.
        user.getRelation("follow").add(first);
        user.getRelation("follow").add(second);
        user.save();

        UserIFollowActivity screen = start(UserIFollowActivity.class, new Intent());
        await("followed users", () -> screen.followees.size() == 2);
        int firstAt = screen.followees.get(0).getObjectId().equals(first.getObjectId()) ? 0 : 1;
        View row = screen.followeeAdapter.getView(firstAt, null, screen.usersList);
        // Unfollowing removes the row at once and also saves the relation with only the second
        // user left.
        row.findViewById(R.id.tv_unfollow).performClick();
        await("unfollowed", () -> screen.followees.size() == 1);
        assertEquals(second.getObjectId(), screen.followees.get(0).getObjectId());
        await("relation saved", () -> query("_User", relatedTo(user)).length() == 1);
        assertEquals(second.getObjectId(), query("_User", relatedTo(user)).getJSONObject(0).getString("objectId"));

        // Clicking a row opens that user's listing page, passing the id as seller_id.
        screen.followeeAdapter.getView(0, null, screen.usersList).performClick();
        Intent listing = nextStarted(screen);
        assertEquals(UserListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals(second.getObjectId(), listing.getStringExtra("seller_id"));
    }

    @Test
    public void commentsArePostedTheOthersNotifiedAndMyCommentActivitiesRead() throws Exception {
        UserProfile seller = signUp("seller", true);
        Product product = product(seller, "Lamp", 1);
        product.save();
        UserProfile me = signUp("me", true);
        UserProfile other = signUp("other", true);
        for (String text : new String[] {"first", "again"}) {
            Comment comment = new Comment();
            comment.setText(text);
            comment.setForProductId(product.getObjectId());
            comment.setWriter(other);
            comment.save();
        }
        // The cloud function stores an unread Activity row for me. logIn is needed afterwards
        // because the last sign-up left the other user current.
        cloud("pushNotificationForComment", "userIds", me.getObjectId(), "type", "ProductComment",
                "alert", "Lamp has a new comment", "productId", product.getObjectId());
        String mine = "{\"toUser\":" + pointer("_User", me.getObjectId()) + "}";
        assertTrue(query("Activity", mine).getJSONObject(0).getBoolean("unread"));
        logIn(me);

        CommentsActivity screen = start(CommentsActivity.class, new Intent().putExtra("product_id", product.getObjectId())
                .putExtra("product_name", "Lamp").putExtra("seller_id", seller.getObjectId()));
        await("comments", () -> screen.comments.size() == 2);
        assertEquals("Lamp", screen.productNameView.getText().toString());
        // Opening the comments marks my unread comment activity as read.
        await("my comment activity read", () -> !query("Activity", mine).getJSONObject(0).getBoolean("unread"));
        refuses(screen, R.id.btn_send, "Please write a comment");
        type(screen, R.id.edt_comments, "Still available?");
        click(screen, R.id.btn_send);
        // The sent comment is added to the list right away, without waiting for a reload.
        assertEquals(3, screen.comments.size());

        String notified = "{\"fromUser\":" + pointer("_User", me.getObjectId()) + ",\"product\":"
                + pointer("Products", product.getObjectId()) + ",\"content\":\"Lamp has a new comment\"}";
        // Exactly two notices go out: to the other commenter and to the seller, never to the
        // writer. The other user gets only one, though they wrote two comments.
        await("others notified", () -> query("Activity", notified).length() == 2);
        Set<String> receivers = new HashSet<String>();
        JSONArray rows = query("Activity", notified);
        for (int i = 0; i < rows.length(); i++) {
            receivers.add(rows.getJSONObject(i).getJSONObject("toUser").getString("objectId"));
        }
        assertEquals(new HashSet<String>(Arrays.asList(other.getObjectId(), seller.getObjectId())), receivers);
        JSONArray posted = query("Comments", "{\"comment\":\"Still available?\",\"forProductId\":\"" + product.getObjectId() + "\"}");
        assertEquals(1, posted.length());
        // The new comment is publicly readable but not publicly writable, and only its writer may
        // change it.
        JSONObject acl = posted.getJSONObject(0).getJSONObject("ACL");
        assertFalse(acl.getJSONObject("*").optBoolean("write"));
        assertTrue(acl.getJSONObject(me.getObjectId()).getBoolean("write"));

        queries("Comments", false);
        try {
            screen.swipeRefreshLayout.setRefreshing(true);
            screen.onRefresh();
            // A refresh empties the list before querying, so with queries off the list count drops
            // to 0.
            assertEquals(0, screen.commentsList.getCount());
            await("refresh stopped", () -> !screen.swipeRefreshLayout.isRefreshing());
        } finally {
            queries("Comments", true);
        }

        // The screen also accepts the product id under the key productId.
        CommentsActivity byOtherKey = start(CommentsActivity.class, new Intent().putExtra("productId", product.getObjectId()));
        await("comments by the other key", () -> byOtherKey.comments.size() == 3);

        // Opened from a notification with only an id, the screen fetches the product's name. A
        // later post's notice carries that name, making three matching rows in all.
        CommentsActivity fromNotification = start(CommentsActivity.class,
                new Intent().putExtra("product_id", product.getObjectId()).putExtra("is_from_notification", true));
        await("product fetched", () -> "Lamp".equals(fromNotification.productNameView.getText().toString()));
        type(fromNotification, R.id.edt_comments, "Any news?");
        click(fromNotification, R.id.btn_send);
        await("notified with the product's name", () -> query("Activity", notified).length() == 3);
    }

    @Test
    public void reportsNeedTextAndMailTheListingSellerAndReporter() throws Exception {
        UserProfile reporter = signUp("reporter", true);
        Intent intent = new Intent().putExtra("product_id", "p1").putExtra("product_name", "Lamp")
                .putExtra("product_price", 12.5f).putExtra("product_distance", 3)
                .putExtra("seller_id", "s1").putExtra("seller_name", "Sam");
        CustomerReportActivity screen = start(CustomerReportActivity.class, intent);
        // The int extra 3 is shown as "3 miles".
        assertEquals("3 miles", screen.distance.getText().toString());
        refuses(screen, R.id.btn_submit, "Please write your report");
        type(screen, R.id.edt_report_message, "Fake listing");
        click(screen, R.id.btn_submit);
        // Submitting starts a chooser that wraps a plain-text mail intent. Its body is the report
        // followed by the listing, seller and reporter details, each on its own line.
        Intent mail = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("report@marketplace.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Fake listing\nListing id: p1\nSeller id: s1\nSeller name: Sam\nReporter id: " + reporter.getObjectId()
                + "\nReporter name: " + reporter.getUsername(), mail.getStringExtra(Intent.EXTRA_TEXT));

        // Robolectric now checks whether an activity can handle the mail intent. With none
        // installed, submitting shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(screen, R.id.btn_submit);
        assertEquals("There is no email app installed", toast());
    }
}
