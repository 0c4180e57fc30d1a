/*
 * Checks the rules chat screens build on, without a server round trip for most of them. It covers
 * how a room and a message read the current user, how a pushed message written to shared
 * preferences joins an open chat, and how a conversation row formats elapsed time and the product
 * distance it hands to the next screen. The distance checks switch where the current location
 * comes from: first the saved location, then the user's position, then nothing.
 */
package com.quabelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import com.parse.ParseGeoPoint;
import com.quabelix.AppTestCase;
import com.quabelix.R;
import com.quabelix.adapter.ConversationListAdapter;
import com.quabelix.model.ChatMessage;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.Prefs;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the messages rest on: who is who in a room, whose message, pushed text, row texts. */
public class MessageRulesTest extends AppTestCase {

    @Test
    public void roomsKnowTheOtherUserAndMessagesTheirWriter() throws Exception {
        // The later signUp leaves buyer as the current user, which the isMine check below relies
        // on.
        UserProfile seller = signUp("seller", true);
        UserProfile buyer = signUp("buyer", true);
        ChatRoom room = new ChatRoom();
        room.setBuyer(buyer);
        // With only a buyer set, and the buyer logged in, the current user is not the seller.
        assertFalse(room.isCurrentUserSeller());
        room.setSeller(seller);
        // The other user is the seller here because the current user is the buyer.
        assertEquals(seller, room.getOtherUser());
        assertFalse(room.isCurrentUserSeller());
        ChatMessage message = new ChatMessage();
        // A message with no writer is never counted as the current user's.
        assertFalse(message.isMine());
        message.setWriter(buyer);
        assertTrue(message.isMine());

        // Switching the current user turns the same room and message objects around without
        // changing them.
        logIn(seller);
        assertEquals(buyer.getObjectId(), room.getOtherUser().getObjectId());
        assertTrue(room.isCurrentUserSeller());
        assertFalse(message.isMine());
    }

    @Test
    public void aPushedMessageForThisRoomIsTheTextAfterTheFirstColon() throws Exception {
        signUp("reader", true);
        PrivateMessageActivity chat = start(PrivateMessageActivity.class, new Intent().putExtra("roomId", "room1"));
        // Only the first two pushes are expected to join the list. "room1" yields the text after
        // the first colon only, keeping later colons. "ROOM1" is still taken as this room, and
        // having no colon gives a null text. The third push names another room and is dropped.
        String[][] pushes = {{"room1", "From Sam:see you:at 5"}, {"ROOM1", "no colon"}, {"room2", "From Sam:other room"}};
        for (String[] push : pushes) {
            // Every push is written under the same "PrivateMessage" key, and commit writes
            // synchronously, so the screen has reacted before the count is checked.
            PreferenceManager.getDefaultSharedPreferences(chat).edit().putString("PrivateMessage",
                    new JSONObject().put("roomId", push[0]).put("alert", push[1]).toString()).commit();
        }
        assertEquals(2, chat.messages.size());
        assertEquals("see you:at 5", chat.messages.get(0).getMessage());
        assertNull(chat.messages.get(1).getMessage());
        // A write under any other key leaves the message list alone.
        PreferenceManager.getDefaultSharedPreferences(chat).edit().putString("Other", "{}").commit();
        assertEquals(2, chat.messages.size());
    }

    @Test
    public void conversationRowsShowElapsedTimeAndTheProductsDistance() throws Exception {
        UserProfile me = signUp("me", true);
        MessagesActivity screen = start(MessagesActivity.class, new Intent());
        ConversationListAdapter adapter = new ConversationListAdapter(screen, R.layout.list_item_message, screen.messages);
        // The method is private, so it is reached by reflection.
        Method elapsed = ConversationListAdapter.class.getDeclaredMethod("formatElapsedTime", Date.class, Date.class);
        elapsed.setAccessible(true);
        Date now = new Date();
        // 90061000 ms is 1 d 1 h 1 m 1 s, and only the largest unit is shown. Days carry no
        // leading space, while hours, minutes and seconds do.
        assertEquals("1d", elapsed.invoke(adapter, new Date(now.getTime() - 90061000L), now));
        // 3725000 ms is 1 h 2 m 5 s, shown as " 1h". Likewise 125000 ms is 2 m 5 s, shown as "
        // 2m".
        assertEquals(" 1h", elapsed.invoke(adapter, new Date(now.getTime() - 3725000L), now));
        assertEquals(" 2m", elapsed.invoke(adapter, new Date(now.getTime() - 125000L), now));
        assertEquals(" 59s", elapsed.invoke(adapter, new Date(now.getTime() - 59000L), now));
        // Less than a second gives an empty text, and so does a time in the future.
        assertEquals("", elapsed.invoke(adapter, new Date(now.getTime() - 500L), now));
        assertEquals("", elapsed.invoke(adapter, new Date(now.getTime() + 60000L), now));

        Product product = new Product();
        product.put("position", new ParseGeoPoint(40.8, -74.0));
        product.setTitle("Lamp");
        product.setPrice(5);
        product.save();
        ChatRoom room = new ChatRoom();
        room.setProduct(product);
        room.setBuyer(me);
        room.setSeller(me);
        room.save();
        screen.messages.clear();
        screen.messages.addAll(Arrays.asList(room));
        saveLocation();
        // The expected miles assume the saved location is 40.7128, -74.006. The cast to int
        // truncates, as the shown distance does.
        int fromSaved = (int) new ParseGeoPoint(40.7128, -74.006).distanceInMilesTo(new ParseGeoPoint(40.8, -74.0));
        assertEquals(fromSaved, distanceShown(screen, adapter));

        // Blanking the saved latitude makes the row fall back to the current user's position.
        Prefs.putString("latitude", "");
        me.setPosition(new ParseGeoPoint(41.2, -74.0));
        int fromUser = (int) new ParseGeoPoint(41.2, -74.0).distanceInMilesTo(new ParseGeoPoint(40.8, -74.0));
        assertEquals(fromUser, distanceShown(screen, adapter));
        me.remove("position");
        // With no saved location and no user position, the distance passed on is 0.
        assertEquals(0, distanceShown(screen, adapter));
    }

    /**
     * Builds a fresh view for row 0 and clicks its view button. It then reads the distance from
     * the screen that was started, where -1 means the extra was missing.
     */
    private static int distanceShown(MessagesActivity screen, ConversationListAdapter adapter) {
        View row = adapter.getView(0, null, screen.messageList);
        row.findViewById(R.id.btn_view).performClick();
        return nextStarted(screen).getIntExtra("product_distance", -1);
    }
}
