/*
 * Robolectric tests for the app's start path against the backend. They cover the launcher activity
 * with its welcome toast and installation channel, the header buttons and unread badge, the
 * sliding menu's login and verified-email gates, the version check, the About links and email
 * choosers, the fragment-based main screen and its back stack, and the chat screen. Backend rows
 * are created, changed and read through the rest helper. Results that arrive asynchronously are
 * waited for with await before the assertions. signUp switches the current user, so a test can
 * move one open activity through several account states.
 */
package com.quabelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.parse.ParseInstallation;
import com.quabelix.activity.AboutActivity;
import com.quabelix.activity.ChatActivity;
import com.quabelix.activity.GopherApplication;
import com.quabelix.activity.LoginActivity;
import com.quabelix.activity.MainActivity;
import com.quabelix.activity.MainActivity2;
import com.quabelix.activity.MessagesActivity;
import com.quabelix.activity.MyListingActivity;
import com.quabelix.activity.SearchActivity;
import com.quabelix.activity.Section;
import com.quabelix.activity.UserFeedbackActivity;
import com.quabelix.fragment.ProductListFragment;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.screen.activity.ActivityScreen;
import com.quabelix.screen.activity.PreloadTask;
import com.quabelix.util.AppContext;
import com.quabelix.util.Prefs;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Start, header, sliding menu, version check and the plain screens. */
public class StartTest extends AppTestCase {

    @Test
    public void appStartsOnMainActivityWithHeaderListAndMenu() throws Exception {
        GopherApplication app = (GopherApplication) RuntimeEnvironment.getApplication();
        // The application sets AppContext.context to itself, and Prefs is usable before any
        // activity starts.
        assertEquals(app, AppContext.context);
        assertNotNull(Prefs.getPrefs());
        UserProfile user = signUp("start", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent resolves to MainActivity, so this test starts the same screen a
        // launcher would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = start(MainActivity.class, launch);
        assertEquals("Products", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(main.findViewById(R.id.lv_products) instanceof ListView);
        assertEquals("Log out", ((TextView) main.findViewById(R.id.menu_logout)).getText().toString());
        // The listing item is not shown while the sliding menu is closed.
        assertFalse(main.findViewById(R.id.menu_listing).isShown());
        // The welcome toast carries the signed-up user's username.
        assertEquals("Welcome, " + user.getUsername(), toast());
        assertNotNull(app.getTracker());

        // The installation gets an object id only after it is saved, so the test waits for that id
        // before reading the stored row with it.
        await("installation saved", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        // Channels reach the stored installation asynchronously, so the test polls until the field
        // exists and only then checks that its first entry is global.
        await("global channel", () -> rest("GET", "classes/_Installation/" + id, null).optJSONArray("channels") != null);
        JSONObject installation = rest("GET", "classes/_Installation/" + id, null);
        assertEquals("global", installation.getJSONArray("channels").getString(0));
    }

    @Test
    public void headerOpensSearchInviteAndActivitiesAndShowsTheUnreadCount() throws Exception {
        UserProfile user = signUp("header", true);
        // Two unread activities and one read one for this user; the badge must count only the
        // unread ones and show 2.
        for (int i = 0; i < 2; i++) {
            rest("POST", "classes/Activity", "{\"toUser\":" + pointer("_User", user.getObjectId()) + ",\"unread\":true,\"content\":\"hi\"}");
        }
        rest("POST", "classes/Activity", "{\"toUser\":" + pointer("_User", user.getObjectId()) + ",\"unread\":false,\"content\":\"old\"}");
        saveLocation();
        MainActivity main = start(MainActivity.class, new Intent());
        TextView badge = (TextView) main.findViewById(R.id.tv_activity);
        // The badge stays hidden until the count has loaded.
        await("unread count", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        click(main, R.id.iv_right);
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(1000, search.requestCode);

        // Invite starts a chooser that wraps a plain-text send intent.
        click(main, R.id.iv_invite);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());

        click(main, R.id.iv_activity);
        assertEquals(ActivityScreen.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Opens the menu, checks the item is shown, taps it, checks the menu closed, and returns the
     * class name of the next started activity, or null when the tap started nothing.
     */
    private static String openedFromMenu(MainActivity main, int item) {
        click(main, R.id.iv_menu);
        assertTrue(main.findViewById(item).isShown());
        click(main, item);
        assertFalse(main.findViewById(item).isShown());
        Intent next = nextStarted(main);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void slidingMenuFollowsItsLoginAndVerifiedEmailGates() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // With nobody signed in, sell and profile lead to the login screen, About opens directly,
        // and listing starts nothing.
        assertEquals(LoginActivity.class.getName(), openedFromMenu(main, R.id.menu_sell));
        assertEquals(LoginActivity.class.getName(), openedFromMenu(main, R.id.menu_profile));
        assertEquals(AboutActivity.class.getName(), openedFromMenu(main, R.id.menu_about));
        assertNull(openedFromMenu(main, R.id.menu_listing));

        click(main, R.id.iv_menu);
        // Back while the menu is open closes the menu instead of finishing the activity.
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.menu_about).isShown());
        assertFalse(main.isFinishing());

        // The same open activity now sees an unverified account, so messages are refused with a
        // toast and nothing starts.
        signUp("unverified", false);
        assertNull(openedFromMenu(main, R.id.menu_messages));
        assertEquals("Please verify your email", toast());

        // A verified account passes both gates: sell opens its listings, messages open, and
        // profile opens the feedback screen for the user's own id.
        UserProfile verified = signUp("verified", true);
        assertEquals(MyListingActivity.class.getName(), openedFromMenu(main, R.id.menu_sell));
        assertEquals(MessagesActivity.class.getName(), openedFromMenu(main, R.id.menu_messages));
        click(main, R.id.iv_menu);
        click(main, R.id.menu_profile);
        Intent profile = nextStarted(main);
        assertEquals(UserFeedbackActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(verified.getObjectId(), profile.getStringExtra("user_id"));

        UserProfile regular = signUp("regular", false);
        // userType 1 makes a regular user, and such a user reaches messages even though the email
        // is not verified.
        regular.put("userType", 1);
        regular.save();
        assertEquals(MessagesActivity.class.getName(), openedFromMenu(main, R.id.menu_messages));
    }

    @Test
    public void versionCheckTellsOfANewerVersionOnly() throws Exception {
        // The stored version code 999 is treated as newer than the installed one, so start must
        // toast the update message; the finally block deletes the row so later tests see no
        // version.
        String id = rest("POST", "classes/Version", "{\"androidVersionCode\":999}").getString("objectId");
        try {
            start(MainActivity.class, new Intent());
            await("update message", () -> "An update is available".equals(toast()));

            // Lowering the code to 1 and running the preload task directly must give no toast;
            // reset clears the earlier toast so toast() reports only new ones.
            rest("PUT", "classes/Version/" + id, "{\"androidVersionCode\":1}");
            ShadowToast.reset();
            PreloadTask task = new PreloadTask(RuntimeEnvironment.getApplication());
            // get waits for the background work, and idling the main looper then runs whatever it
            // posted before the check.
            task.execute().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(toast());
        } finally {
            rest("DELETE", "classes/Version/" + id, null);
        }
    }

    @Test
    public void aboutOpensItsLinksAndEmailChoosers() throws Exception {
        AboutActivity about = start(AboutActivity.class, new Intent());
        // links and urls are parallel arrays: tapping the link at index i must start a VIEW intent
        // for the url at the same index.
        int[] links = {R.id.tv_facebook, R.id.tv_twitter, R.id.tv_gplus, R.id.tv_website};
        String[] urls = {"http://facebook.com/groups/ExampleGroup", "http://twitter.com/ExampleAccount",
                "https://plus.google.com/communities/100000000000000000000", "http://www.market.example"};
        for (int i = 0; i < links.length; i++) {
            click(about, links[i]);
            Intent view = nextStarted(about);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        click(about, R.id.tv_support);
        // Email items start a chooser whose wrapped intent has the rfc822 type and the recipient
        // as the first address.
        Intent mail = nextStarted(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@market.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(about, R.id.tv_general_info);
        mail = nextStarted(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@market.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Version 1.1.21", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // With activity checks on, starting an intent that nothing resolves fails, so the support
        // tap must fall back to the no-email-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(about, R.id.tv_support);
        assertEquals("There is no email app installed", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fragmentMainScreenListsProductsAndKeepsItsBackStack() throws Exception {
        // The product is saved before the screen starts so the first load can list it.
        Product product = new Product();
        String title = unique("fragment");
        product.setTitle(title);
        product.setPrice(5);
        product.setDeleted(false);
        product.save();
        saveLocation();

        MainActivity2 main = start(MainActivity2.class, new Intent());
        assertEquals("Products", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // Takes the second child of the container's parent as the progress view and draws its
        // background into a 48 by 48 bitmap.
        View progress = ((ViewGroup) main.findViewById(R.id.fragment_container).getParent()).getChildAt(1);
        progress.layout(0, 0, 48, 48);
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        progress.getBackground().setBounds(0, 0, 48, 48);
        progress.getBackground().draw(new Canvas(drawn));
        // Each point sits 3 pixels in from the middle of one edge; a non-zero alpha at all four
        // shows the background paints out to every edge.
        for (int[] glow : new int[][] {{45, 24}, {3, 24}, {24, 45}, {24, 3}}) {
            assertTrue(Color.alpha(drawn.getPixel(glow[0], glow[1])) > 0);
        }
        ListView list = (ListView) main.findViewById(R.id.lv_products);
        await("listed product", () -> list.getCount() > 0);
        assertEquals(title, ((Product) list.getAdapter().getItem(0)).getTitle());

        // The first fragment is kept so the test can check that back returns to it.
        ProductListFragment first = (ProductListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        first.onRefresh();
        await("refreshed", () -> list.getCount() > 0 && main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        ProductListFragment second = ProductListFragment.newInstance();
        // Empty stored coordinates and location turned off make the new fragment show its location
        // prompt.
        Prefs.putString("latitude", "");
        Prefs.putString("longitude", "");
        location(false);
        // The added fragment must be popped by the first back press, as the checks below show.
        main.showFragment(Section.LISTING.name(), second, true, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, second.getView().findViewById(R.id.ll_location_service).getVisibility());
        // The prompt's settings button opens the system location settings.
        second.getView().findViewById(R.id.btn_location_settings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(main).getAction());

        // The first back press pops the added fragment and shows the first again; the second has
        // nothing left to pop and finishes the activity.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(first, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatScreenShowsHeaderBubblesAndChatBox() throws Exception {
        ChatActivity chat = start(ChatActivity.class, new Intent());
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView bubbles = (RecyclerView) chat.findViewById(R.id.recycler_view_chats);
        // The chat screen shows five bubbles with no backend setup.
        assertEquals(5, bubbles.getAdapter().getItemCount());
        assertTrue(chat.findViewById(R.id.lnl_chat_box).isShown());
    }
}
