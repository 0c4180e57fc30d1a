/*
 * Smoke test that starts each activity with the extras its callers send and asserts that every
 * listed view id is present once it is running. opens builds an explicit intent to the screen,
 * copies the given extras onto it, starts it through the shared start helper and looks up each id
 * with findViewById. product supplies the product and seller extras that several screens receive.
 * The user signed up at the start gives the feedback and listing screens a real object id to open
 * with.
 */
package com.quabelix;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import com.quabelix.activity.AboutActivity;
import com.quabelix.activity.AddProductActivity;
import com.quabelix.activity.ChatActivity;
import com.quabelix.activity.CommentsActivity;
import com.quabelix.activity.CreateAccountActivity;
import com.quabelix.activity.CustomerReportActivity;
import com.quabelix.activity.EditProductActivity;
import com.quabelix.activity.ForgotPasswordActivity;
import com.quabelix.activity.LoginActivity;
import com.quabelix.activity.MainActivity2;
import com.quabelix.activity.MessagesActivity;
import com.quabelix.activity.MyListingActivity;
import com.quabelix.activity.PrivateMessageActivity;
import com.quabelix.activity.PrivateMessageFromProductDetailsActivity;
import com.quabelix.activity.ProductDetailsActivity;
import com.quabelix.activity.SearchActivity;
import com.quabelix.activity.UserFeedbackActivity;
import com.quabelix.activity.UserIFollowActivity;
import com.quabelix.activity.UserListingActivity;
import com.quabelix.model.UserProfile;
import com.quabelix.screen.activity.ActivityScreen;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens with the extras its callers pass and shows the views its code binds. */
public class ScreensTest extends AppTestCase {

    /**
     * Stops at the first missing view; the failure message joins the screen's simple class name
     * with the id's resource entry name, for example "AboutActivity lacks tv_version".
     */
    private static void opens(Class<? extends Activity> screen, Intent extras, int... ids) {
        // putExtras copies every extra from the given intent onto the explicit one, so passing an
        // empty intent starts the screen with no extras at all.
        Activity activity = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras));
        for (int id : ids) {
            assertNotNull(screen.getSimpleName() + " lacks " + activity.getResources().getResourceEntryName(id),
                    activity.findViewById(id));
        }
    }

    /**
     * Builds a fresh intent on each call, so a caller can add extras such as roomId without
     * changing the intent another call gets. Price goes in as a float and distance as an int, and
     * images as an empty string.
     */
    private static Intent product() {
        return new Intent().putExtra("product_id", "p1").putExtra("product_name", "Lamp")
                .putExtra("product_description", "Brass").putExtra("product_price", 12f)
                .putExtra("product_images", "").putExtra("product_distance", 3)
                .putExtra("seller_id", "s1").putExtra("seller_name", "Sam");
    }

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        // Signs up and signs in a user with the second argument true, the form the other tests use
        // for a verified email; its object id is passed to the feedback and listing screens.
        UserProfile user = signUp("screens", true);
        // One empty intent is shared by many calls, which is fine because putExtras only reads
        // from it.
        Intent none = new Intent();
        opens(AboutActivity.class, none, R.id.header, R.id.tv_facebook, R.id.tv_twitter, R.id.tv_gplus,
                R.id.tv_website, R.id.tv_support, R.id.tv_general_info, R.id.tv_version);
        opens(AddProductActivity.class, none, R.id.iv_photo_1, R.id.iv_photo_4, R.id.spn_category, R.id.spn_status,
                R.id.edt_title, R.id.edt_description, R.id.edt_price, R.id.edt_quantity, R.id.btn_add_product);
        opens(ChatActivity.class, none, R.id.recycler_view_chats, R.id.lnl_chat_box, R.id.edt_report_message, R.id.btn_send);
        opens(CommentsActivity.class, product(), R.id.tv_hide_comments, R.id.lv_comments, R.id.edt_comments,
                R.id.btn_send, R.id.tv_product_name, R.id.progress_bar_product);
        opens(CreateAccountActivity.class, none, R.id.edt_username, R.id.edt_email, R.id.edt_password, R.id.btn_sign_up);
        opens(CustomerReportActivity.class, product(), R.id.iv_product_image, R.id.tv_distance,
                R.id.edt_report_message, R.id.btn_submit);
        // The edit and details screens get only the product id, not the full product() set.
        opens(EditProductActivity.class, new Intent().putExtra("product_id", "p1"), R.id.scrv_details,
                R.id.iv_photo_2, R.id.spn_category, R.id.btn_add_product, R.id.progress_bar);
        opens(ForgotPasswordActivity.class, none, R.id.edt_email, R.id.btn_send);
        opens(LoginActivity.class, none, R.id.iv_fb, R.id.iv_g_plus, R.id.edt_username, R.id.edt_password,
                R.id.btn_sign_in, R.id.tv_forgot_password, R.id.tv_im_new);
        opens(MainActivity2.class, none, R.id.header, R.id.fragment_container, R.id.lv_products, R.id.btn_add_product);
        opens(MessagesActivity.class, none, R.id.lv_chatrooms, R.id.layout_swipe_refresh);
        opens(MyListingActivity.class, none, R.id.lv_products, R.id.btn_add_product);
        // Adds a room id on top of the product and seller extras.
        opens(PrivateMessageActivity.class, product().putExtra("roomId", "r1"), R.id.card_view_product,
                R.id.lv_chats, R.id.lnl_chat_box, R.id.btn_send);
        opens(PrivateMessageFromProductDetailsActivity.class, product(), R.id.lv_chats, R.id.edt_report_message);
        opens(ProductDetailsActivity.class, new Intent().putExtra("product_id", "p1"), R.id.ll_user_info,
                R.id.view_pager, R.id.page_indicator, R.id.iv_send_message, R.id.iv_customer_report,
                R.id.iv_share_fb, R.id.tv_comment, R.id.ll_image_details, R.id.iv_details);
        opens(SearchActivity.class, none, R.id.edt_price, R.id.cb_favorite, R.id.category_view, R.id.rg_condition,
                R.id.rg_range, R.id.tv_select_all, R.id.tv_reset, R.id.btn_submit);
        // Both user screens get the signed-up user's real object id, so they open on an account
        // that exists.
        opens(UserFeedbackActivity.class, new Intent().putExtra("user_id", user.getObjectId()).putExtra("user_name", "Sam"),
                R.id.lv_feedbacks, R.id.edt_feedback, R.id.iv_avatar, R.id.tv_name);
        opens(UserIFollowActivity.class, none, R.id.lv_users);
        opens(UserListingActivity.class, new Intent().putExtra("seller_id", user.getObjectId()).putExtra("seller_name", "Sam"),
                R.id.iv_user_avatar, R.id.tv_user_name, R.id.tv_follow, R.id.tv_feedback, R.id.lv_products);
        opens(ActivityScreen.class, none, R.id.header, R.id.lv_activities);
    }
}
