/*
 * Drives the messaging flows end to end against the Parse backend the tests run on. The static
 * helpers create products, rooms and messages, register this device for a user, and read back the
 * pushes sent to it. They also deliver pushes as the Parse broadcast would and inspect the
 * notifications that result. The tests wait with await wherever a save, cloud call or push happens
 * in the background. They switch the current user with logIn between steps, because each save is
 * made under whoever is logged in.
 */
package com.quabelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseTestAccess;
import com.quabelix.AppTestCase;
import com.quabelix.R;
import com.quabelix.model.ChatMessage;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.receiver.NotificationReceiver;
import com.quabelix.screen.activity.ActivityScreen;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Conversations, private messages, the first message, push notifications, activities. */
public class MessagesTest extends AppTestCase {

    /**
     * Builds the listing through ListingsTest with the current time and saves it, so it has an
     * objectId that rooms and pushes can point to.
     */
    static Product product(UserProfile seller, String title) throws Exception {
        Product product = ListingsTest.product(seller, title, System.currentTimeMillis());
        product.save();
        return product;
    }

    static ChatRoom room(Product product, UserProfile buyer, UserProfile seller) throws Exception {
        ChatRoom room = new ChatRoom();
        room.setProduct(product);
        room.setBuyer(buyer);
        room.setSeller(seller);
        room.save();
        return room;
    }

    /**
     * Saved under the session of whoever is logged in at the time of the call.
     */
    static ChatMessage message(ChatRoom room, UserProfile writer, String text) throws Exception {
        ChatMessage message = new ChatMessage();
        message.setRoom(room);
        message.setWriter(writer);
        message.setMessage(text);
        message.save();
        return message;
    }

    /** The push service registers this device for the user, as the phone of that user. */
    static String device(UserProfile user) throws Exception {
        // There is one current installation per device, so a later call for another user would
        // move the same installation to that user.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", user);
        // The token is built from the objectId so that each user's device token differs.
        ParseTestAccess.setDeviceToken(installation, "token-" + user.getObjectId());
        installation.save();
        return installation.getInstallationId();
    }

    /** The data of the latest push the push stand-in sent to the installation. */
    static JSONObject pushTo(String installationId) throws Exception {
        // Walks the log from its end so the newest matching push wins. An installation is matched
        // by text within the push's installation list. Null means nothing was sent to it yet,
        // which the await loops poll for.
        List<JSONObject> pushes = log("PUSH_LOG");
        for (int i = pushes.size() - 1; i >= 0; i--) {
            if (pushes.get(i).getJSONArray("installations").toString().contains(installationId)) {
                return pushes.get(i).getJSONObject("data");
            }
        }
        return null;
    }

    /** Delivers a push as Parse's push service does. */
    static void deliver(String data) {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the broadcast to this package delivers it only to the app's own receiver.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data));
        // Draining the main looper runs the receiver before this returns, so callers can assert
        // right after.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<String> notificationTexts() {
        List<String> texts = new ArrayList<String>();
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // A notification without text shows up as "null", through String.valueOf.
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** The screen the posted notification with this text opens. */
    static Intent opens(String text) {
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // Returns the intent saved inside the notification's pending intent. The first
                // notification with the text wins, and null means none was posted.
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    static JSONObject activityFor(UserProfile user) throws Exception {
        // optJSONObject gives null when the user has no Activity row, which the await calls poll
        // for.
        return query("Activity", "{\"toUser\":" + pointer("_User", user.getObjectId()) + "}").optJSONObject(0);
    }

    @Test
    public void theFirstMessageFromAProductCreatesTheRoomAndNotifiesTheSeller() throws Exception {
        UserProfile seller = signUp("seller", true);
        Product product = product(seller, "Bike");
        String sellersPhone = device(seller);
        UserProfile buyer = signUp("buyer", true);
        PrivateMessageFromProductDetailsActivity noProduct = start(PrivateMessageFromProductDetailsActivity.class,
                new Intent().putExtra("product_id", "nosuchproduct"));
        // A product id with no product behind it makes sending do nothing: no message is added.
        type(noProduct, R.id.edt_report_message, "Hello?");
        click(noProduct, R.id.btn_send);
        assertEquals(0, noProduct.messages.size());

        ProductDetailsActivity details = start(ProductDetailsActivity.class, new Intent().putExtra("product_id", product.getObjectId()));
        await("details", () -> details.ivSendMessage.getVisibility() == View.VISIBLE);
        click(details, R.id.iv_send_message);
        Intent[] opened = new Intent[1];
        await("message screen", () -> (opened[0] = nextStarted(details)) != null);
        // A conversation opened from a product has no room yet, so the first send must create it.
        assertNull(opened[0].getStringExtra("roomId"));

        PrivateMessageFromProductDetailsActivity chat = start(PrivateMessageFromProductDetailsActivity.class, opened[0]);
        await("product", () -> chat.product != null);
        type(chat, R.id.edt_report_message, "Is it available?");
        click(chat, R.id.btn_send);
        // The message appears at once, while the room, push and activity are created in the
        // background and awaited below.
        assertEquals(1, chat.messages.size());

        String where = "{\"listingId\":" + pointer("Products", product.getObjectId()) + "}";
        await("room created", () -> query("Chatroom", where).length() == 1);
        JSONObject room = query("Chatroom", where).getJSONObject(0);
        assertEquals(buyer.getObjectId(), room.getJSONObject("buyer").getString("objectId"));
        assertEquals(seller.getObjectId(), room.getJSONObject("seller").getString("objectId"));
        // The seller may write to the room, and the public entry grants no write.
        assertTrue(room.getJSONObject("ACL").getJSONObject(seller.getObjectId()).getBoolean("write"));
        assertFalse(room.getJSONObject("ACL").getJSONObject("*").optBoolean("write"));
        await("seller's push", () -> pushTo(sellersPhone) != null);
        JSONObject push = pushTo(sellersPhone);
        assertEquals("PrivateMessage", push.getString("type"));
        // The alert is "New message from <username>:<text>", the shape the receiving side splits
        // at the first colon.
        assertEquals("New message from " + buyer.getUsername() + ":Is it available?", push.getString("alert"));
        assertEquals(room.getString("objectId"), push.getString("roomId"));
        await("seller's activity", () -> activityFor(seller) != null);
        assertEquals(product.getObjectId(), activityFor(seller).getJSONObject("product").getString("objectId"));

        logIn(seller);
        // The reply goes to the room created above, reached by id alone, under the seller's
        // session.
        message(ParseObject.createWithoutData(ChatRoom.class, room.getString("objectId")), seller, "Yes");
        logIn(buyer);
        chat.onRefresh();
        await("the seller's reply", () -> chat.messages.size() == 2);

        // Reopening from the same intent, still without a roomId, finds the existing room and its
        // two messages.
        PrivateMessageFromProductDetailsActivity again = start(PrivateMessageFromProductDetailsActivity.class, opened[0]);
        await("the room's messages", () -> again.messages.size() == 2);
        type(again, R.id.edt_report_message, "Still there?");
        click(again, R.id.btn_send);
        await("sent into the room", () -> query("ChatHistory", "{\"roomId\":" + pointer("Chatroom", room.getString("objectId")) + "}").length() == 3);
        // The third message lands in that room, and no second room is created for the product.
        assertEquals(1, query("Chatroom", where).length());
    }

    @Test
    public void conversationsListMyRoomsNewestFirstAndDeleteMySide() throws Exception {
        UserProfile other = signUp("other", true);
        UserProfile me = signUp("me", true);
        // Four rooms are set up, but only two should list. This one is kept. The next is deleted
        // on the buyer's side. The third has me selling. The last belongs to strangers.
        ChatRoom buying = room(product(other, "Lamp"), me, other);
        ChatRoom deleted = room(product(other, "Rug"), me, other);
        deleted.setBuyerDeleted(true);
        deleted.save();
        ChatRoom selling = room(product(me, "Desk"), other, me);
        room(product(other, "Vase"), signUp("third", true), other);
        logIn(me);

        MessagesActivity screen = start(MessagesActivity.class, new Intent());
        // Two refreshes in a row must not double the list, as the exact count below checks.
        screen.onRefresh();
        screen.onRefresh();
        await("rooms", () -> screen.messages.size() >= 2 && screen.progressBar.getVisibility() == View.GONE);
        settle();
        assertEquals(2, screen.messages.size());
        // The selling room was created last, so newest first puts it on top.
        assertEquals(selling.getObjectId(), screen.messages.get(0).getObjectId());
        assertEquals(buying.getObjectId(), screen.messages.get(1).getObjectId());

        View row = screen.adapter.getView(1, null, screen.messageList);
        assertEquals("Lamp", ((TextView) row.findViewById(R.id.tv_product_name)).getText().toString());
        // The row's last-message field shows the other user's name here.
        assertEquals(other.getUsername(), ((TextView) row.findViewById(R.id.tv_last_message)).getText().toString());
        row.findViewById(R.id.btn_view).performClick();
        Intent chat = nextStarted(screen);
        assertEquals(PrivateMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(buying.getObjectId(), chat.getStringExtra("roomId"));

        row.findViewById(R.id.btn_delete).performClick();
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("deleted", () -> screen.messages.size() == 1 && screen.progressBar.getVisibility() == View.GONE);
        assertEquals(selling.getObjectId(), screen.messages.get(0).getObjectId());
        JSONObject saved = query("Chatroom", "{\"objectId\":\"" + buying.getObjectId() + "\"}").getJSONObject(0);
        assertTrue(saved.getBoolean("buyer_deleted"));
        assertFalse(saved.has("seller_deleted"));
    }

    @Test
    public void privateMessagesShowTheRoomSendReadAndTakeInPushes() throws Exception {
        UserProfile seller = signUp("seller", true);
        Product product = product(seller, "Bike");
        String sellersPhone = device(seller);
        UserProfile buyer = signUp("buyer", true);
        ChatRoom room = room(product, buyer, seller);
        message(room, buyer, "Hello");
        logIn(seller);
        message(room, seller, "Hi there");
        // The cloud call records an unread Activity for the buyer, which opening the room must
        // mark read.
        cloud("pushNotificationForPM", "receiverId", buyer.getObjectId(), "type", "PrivateMessage",
                "alert", "New message from seller:Hi there", "roomId", room.getObjectId(), "productId", product.getObjectId());
        logIn(buyer);

        Intent intent = new Intent().putExtra("roomId", room.getObjectId()).putExtra("product_id", product.getObjectId());
        PrivateMessageActivity chat = start(PrivateMessageActivity.class, intent);
        await("messages", () -> chat.messages.size() == 2);
        assertEquals("Hello", chat.messages.get(0).getMessage());
        assertEquals("Hi there", chat.messages.get(1).getMessage());
        assertEquals("Bike", chat.productName.getText().toString());
        await("read", () -> !activityFor(buyer).getBoolean("unread"));

        type(chat, R.id.edt_report_message, "Deal");
        click(chat, R.id.btn_send);
        // The sent message is shown immediately, before the save to ChatHistory completes.
        assertEquals(3, chat.messages.size());
        await("sent", () -> query("ChatHistory", "{\"roomId\":" + pointer("Chatroom", room.getObjectId()) + "}").length() == 3);
        await("seller's push", () -> pushTo(sellersPhone) != null);
        assertEquals("New message from " + buyer.getUsername() + ":Deal", pushTo(sellersPhone).getString("alert"));

        // A push for the open room goes straight into the list: the text after the first colon
        // becomes the fourth message and no notification is posted.
        deliver(new JSONObject().put("type", "PrivateMessage").put("alert", "New message from seller:See you")
                .put("roomId", room.getObjectId()).put("productId", product.getObjectId()).toString());
        assertEquals(4, chat.messages.size());
        assertEquals("See you", chat.messages.get(3).getMessage());
        assertTrue(notificationTexts().isEmpty());

        // Opened from a notification, going back opens the conversation list and finishes this
        // screen.
        PrivateMessageActivity fromNotification = start(PrivateMessageActivity.class, new Intent(intent).putExtra("is_from_notification", true));
        fromNotification.onBackPressed();
        assertEquals(MessagesActivity.class.getName(), nextStarted(fromNotification).getComponent().getClassName());
        assertTrue(fromNotification.isFinishing());
    }

    @Test
    public void pushesBecomeNotificationsForTheirScreensAndCountTheBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a launcher for the home intent and the badge broadcast, so that the launcher
        // badge update has a target to resolve.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "launcher.example";
        home.activityInfo.name = "launcher.example.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);

        UserProfile seller = signUp("seller", true);
        Product product = product(seller, "Bike");
        UserProfile me = signUp("receiver", true);
        String myPhone = device(me);
        UserProfile sender = signUp("sender", true);
        ChatRoom room = room(product, sender, me);
        cloud("pushNotificationForPM", "receiverId", me.getObjectId(), "type", "PrivateMessage",
                "alert", "New message from sender:Hello", "roomId", room.getObjectId(), "productId", product.getObjectId());
        await("push sent", () -> pushTo(myPhone) != null);
        JSONObject push = pushTo(myPhone);
        logIn(me);

        // The push is delivered as it was sent, so the notification carries the room and product
        // ids from the cloud call.
        deliver(push.toString());
        Intent chat = opens("New message from sender:Hello");
        assertEquals(PrivateMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(room.getObjectId(), chat.getStringExtra("roomId"));
        assertEquals(product.getObjectId(), chat.getStringExtra("product_id"));
        assertTrue(chat.getBooleanExtra("is_from_notification", false));
        // Message and comment pushes each raise the installation's badge by one, and the launcher
        // is told the new count.
        assertEquals(1, ParseInstallation.getCurrentInstallation().getInt("badge"));
        await("launcher badge", () -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                    return sent.getIntExtra("badge_count", -1) == 1;
                }
            }
            return false;
        });

        deliver(new JSONObject().put("type", "ProductComment").put("alert", "Bike has a new comment")
                .put("productId", product.getObjectId()).toString());
        Intent comments = opens("Bike has a new comment");
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // A comment push resolves the product to fill the comments screen with its name and
        // seller.
        assertEquals("Bike", comments.getStringExtra("product_name"));
        assertEquals(product.getObjectId(), comments.getStringExtra("product_id"));
        assertEquals(me.getObjectId(), comments.getStringExtra("seller_id"));
        assertEquals(2, ParseInstallation.getCurrentInstallation().getInt("badge"));

        // A push with no type opens the main screen, leaves the badge at 2, and is remembered in
        // lastPushIntent until MainActivity starts.
        deliver(new JSONObject().put("alert", "Welcome to the market").toString());
        Intent main = opens("Welcome to the market");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, ParseInstallation.getCurrentInstallation().getInt("badge"));
        assertTrue(NotificationReceiver.lastPushIntent != null);
        start(MainActivity.class, main);
        assertNull(NotificationReceiver.lastPushIntent);

        List<String> posted = notificationTexts();
        // Text that is not JSON, and a push with only a badge, post no notification. At least one
        // of them sets lastPushIntent again.
        deliver("not json");
        deliver(new JSONObject().put("badge", 1).toString());
        assertEquals(posted, notificationTexts());
        assertTrue(NotificationReceiver.lastPushIntent != null);

        ChatRoom second = room(product, seller, me);
        deliver(new JSONObject().put("type", "PrivateMessage").put("alert", "New message from seller:Hi")
                .put("roomId", second.getObjectId()).put("productId", product.getObjectId()).toString());
        // Each room keeps its own notification: a push for the second room does not overwrite the
        // intent of the first.
        assertEquals(second.getObjectId(), opens("New message from seller:Hi").getStringExtra("roomId"));
        assertEquals(room.getObjectId(), opens("New message from sender:Hello").getStringExtra("roomId"));
    }

    @Test
    public void theActivityScreenListsNewestFirstAndTappingReadsAndOpens() throws Exception {
        UserProfile seller = signUp("seller", true);
        Product product = product(seller, "Bike");
        UserProfile me = signUp("me", true);
        ChatRoom room = room(product, me, seller);
        logIn(seller);
        // Two cloud pushes leave two unread Activity rows for me. The comment push comes first, so
        // it lists last.
        cloud("pushNotificationForComment", "userIds", me.getObjectId(), "type", "ProductComment",
                "alert", "Bike has a new comment", "productId", product.getObjectId());
        cloud("pushNotificationForPM", "receiverId", me.getObjectId(), "type", "PrivateMessage",
                "alert", "New message from seller:Hello", "roomId", room.getObjectId(), "productId", product.getObjectId());
        logIn(me);
        saveLocation();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        TextView mainBadge = (TextView) main.findViewById(R.id.tv_activity);
        await("unread count", () -> "2".equals(mainBadge.getText().toString()) && mainBadge.getVisibility() == View.VISIBLE);
        click(main, R.id.iv_activity);
        ActivityScreen screen = start(ActivityScreen.class, nextStarted(main));
        ListView list = (ListView) screen.findViewById(R.id.lv_activities);
        TextView badge = (TextView) screen.findViewById(R.id.tv_activity);
        await("activities", () -> list.getCount() == 2 && "2".equals(badge.getText().toString()));
        assertEquals("New message from seller:Hello", list.getAdapter().getItem(0));
        assertEquals("Bike has a new comment", list.getAdapter().getItem(1));

        // Tapping an activity opens its screen and marks it read, taking the count from 2 to 1.
        list.performItemClick(null, 0, 0);
        Intent chat = nextStarted(screen);
        assertEquals(PrivateMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(room.getObjectId(), chat.getStringExtra("roomId"));
        await("one unread", () -> "1".equals(badge.getText().toString()));
        list.performItemClick(null, 1, 1);
        Intent comments = nextStarted(screen);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(product.getObjectId(), comments.getStringExtra("product_id"));
        assertEquals(seller.getObjectId(), comments.getStringExtra("seller_id"));
        // With nothing unread, the badge is hidden rather than showing 0.
        await("none unread", () -> badge.getVisibility() == View.INVISIBLE);

        // Pausing and resuming makes the main screen reread the count and hide its badge.
        controller.pause().resume();
        await("main badge cleared", () -> mainBadge.getVisibility() == View.INVISIBLE);
        BrowseTest.settled(main);
    }
}
