/*
 * Shows the chat of one room about one product and lets the user add to it. onCreate binds the
 * views, and initUi reads the product and room ids and a preview of the product from the launching
 * intent. It then queries the product, and once the product arrives it loads the room's messages
 * oldest first into a list shared with the adapter. A new message is saved with saveEventually and
 * appended at once, and a push goes to the other user through a cloud function once the save
 * succeeds. While the screen is resumed, push data written to default SharedPreferences under
 * "PrivateMessage" is turned into messages for this room.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabelix.R;
import com.quabelix.adapter.ChatAdapter;
import com.quabelix.cloud.CloudFunctions;
import com.quabelix.model.ActivityRecord;
import com.quabelix.model.ChatMessage;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.receiver.NotificationReceiver;
import com.quabelix.screen.activity.LoadMessagesTask;
import com.quabelix.screen.activity.MessageQueries;
import com.quabelix.screen.activity.MessagesCallback;
import com.quabelix.util.Logger;
import com.quabelix.util.ScreenUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show all private messages activity, no pagination. Load all messages and sort them by date
 */
public class PrivateMessageActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to true in onCreate and onResume and to false in onPause, so it is true roughly while
     * this screen is visible.
     */
    public static boolean isInForeground;

    @InjectView(R.id.header)
    Header header;

    @InjectView(R.id.iv_product_image)
    ImageView productImage;

    @InjectView(R.id.tv_product_name)
    TextView productName;

    @InjectView(R.id.tv_product_description)
    TextView productDescription;

    @InjectView(R.id.tv_price)
    TextView price;

    @InjectView(R.id.tv_distance)
    TextView distance;

    @InjectView(R.id.lv_chats)
    ListView chatList;

    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;

    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.lnl_chat_box)
    LinearLayout chatBox;

    @InjectView(R.id.edt_report_message)
    EditText messageInput;

    @InjectView(R.id.btn_send)
    Button sendButton;

    /**
     * The same list instance is handed to ChatAdapter in initUi. Loads clear and refill it in
     * place instead of replacing it, and each change is followed by notifyDataSetChanged.
     */
    List<ChatMessage> messages;

    ChatAdapter chatAdapter;

    String roomId;

    /**
     * Set only from the first message of a load that returns at least one message. While it is
     * null, sendMessage does nothing and sendPushNotification sends no push.
     */
    ChatRoom room;

    Product product;

    String productId;

    private int count = 0;

    private void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Builds the parameters for the "pushNotificationForPM" cloud function. Nothing is sent unless
     * the room and its other user are known. productId is added only once the product has loaded.
     * The alert is the formatted new-message text, a colon and the message, so sending "hi" gives
     * an alert ending in ":hi". The push handler below keeps only the text after the first colon.
     */
    private void sendPushNotification(String message) {
        UserProfile receiver = null;
        if (room != null) {
            receiver = room.getOtherUser();
        }
        String senderName = ((UserProfile) UserProfile.getCurrentUser()).getDisplayName();
        Map<String, String> params = new HashMap<String, String>();
        if (receiver != null) {
            //receiver
            params.put("receiverId", receiver.getObjectId());

            //type
            params.put("type", "PrivateMessage");

            //alert
            String title = String.format(getResources().getString(R.string.msg_new_message), senderName) + ":" + message;
            params.put("alert", title);

            //roomId
            params.put("roomId", room.getObjectId());

            //productId
            if (product != null) {
                params.put("productId", product.getObjectId());
            }
            CloudFunctions.callFunction("pushNotificationForPM", params);
        }

    }

    /**
     * Load messages of the current chat room
     */
    private void loadMessages(boolean showProgress) {
        // Without a signed-in user no query runs, and only the two loading indicators are stopped.
        if (UserProfile.getCurrentUser() != null) {

            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Emptying the list before the query leaves the screen blank while the load runs.
            if (messages != null) {
                messages.clear();
            } else {
                messages = new ArrayList<ChatMessage>();
            }
            chatAdapter.notifyDataSetChanged();

            // The room query is not run on its own. It filters messages to those whose "roomId"
            // pointer is the room with this id.
            ParseQuery<ChatRoom> roomQuery = ChatRoom.createQuery();
            roomQuery.whereEqualTo("objectId", roomId);

            ParseQuery<ChatMessage> messageQuery = ChatMessage.createQuery();
            messageQuery.whereMatchesQuery("roomId", roomQuery);
            // include makes Parse fetch the writer and room objects along with each message, so
            // the room taken from the first result has its data.
            messageQuery.include("writer");
            messageQuery.include("roomId");
            // Ascending order puts the newest message last, which is the position scrollToBottom
            // moves to.
            messageQuery.orderByAscending("updatedAt");

            messageQuery.findInBackground(new FindCallback<ChatMessage>() {
                @Override
                public void done(List<ChatMessage> list, ParseException e) {
                    // Both indicators are stopped whether the query failed or succeeded.
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (e != null) {
                        Toast.makeText(PrivateMessageActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        // An empty result keeps whatever room was set before.
                        if (list.size() > 0) {
                            ChatMessage sample = list.get(0);
                            room = sample.getRoom();
                        }
                        // Cleared again, so a load that overlapped this one leaves no duplicates.
                        messages.clear();
                        messages.addAll(list);
                        chatAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Runs LoadMessagesTask and, for each returned activity record that is not a "Comment" and
     * whose product id and chat room id match this screen (ignoring case), marks it read with
     * MessageQueries.markRead. Errors are only logged, and the list shown on screen is not
     * touched.
     */
    private void syncPendingMessages() {
        Logger.log("PM", "on PM");
        LoadMessagesTask msgTask = new LoadMessagesTask(this, false);
        msgTask.setListener(new MessagesCallback() {
            @Override
            public void onError(ParseException e) {
                Logger.log("Private", e.getMessage());
            }

            @Override
            public void onLoaded(List<ActivityRecord> activities) {
                Logger.log("PM1", productId + "--" + activities.size());
                for (ActivityRecord activity : activities) {
                    Logger.log("PM2", activity.getActivityType().getValue());
                    String activityType = activity.getActivityType().getValue();
                    // This local productId shadows the field, which is why the comparison below
                    // reads the field through PrivateMessageActivity.this.
                    String productId = activity.getProduct().getObjectId();
                    if (activityType.equalsIgnoreCase("Comment") == false && PrivateMessageActivity.this.productId.equalsIgnoreCase(productId)) {
                        String roomId = activity.getChatRoom().getObjectId();
                        if (PrivateMessageActivity.this.roomId.equalsIgnoreCase(roomId)) {
                            Logger.log("PM3", activity.getObjectId());
                            try {
                                MessageQueries.markRead(activity);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }

            }
        });
        msgTask.execute();
    }

    private void initUi() {
        swipeRefreshLayout.setColorSchemeResources(R.color.primary_green);
        swipeRefreshLayout.setOnRefreshListener(this);
        header.setHeaderTitle(this.getResources().getString(R.string.private_message));
        header.setMenuType(MenuType.BACK);
        // The product image is a square a quarter of the screen width, so a 1080 px wide screen
        // gives 270 by 270 px.
        productImage.getLayoutParams().width = ScreenUtils.getScreenWidth(this) / 4;
        productImage.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 4;
        Intent intent = getIntent();
        if (intent != null) {
            // The id is read from "product_id" and, when that is missing or empty, from
            // "productId".
            productId = intent.getStringExtra("product_id");
            if (TextUtils.isEmpty(productId)) {
                productId = intent.getStringExtra("productId");
            }
            Logger.log("PRODUCT ID in Private Mesage", productId);
            roomId = intent.getStringExtra("roomId");
            Logger.log("ROOM ID in Private Mesage", roomId);
            String productPhoto = intent.getStringExtra("product_images");
            String name = intent.getStringExtra("product_name");
            String description = intent.getStringExtra("product_description");
            // Price and distance show 0 when the intent does not carry them.
            int priceValue = intent.getIntExtra("product_price", 0);
            int distanceValue = intent.getIntExtra("product_distance", 0);
            // The extras below give an immediate preview, and onProductLoaded overwrites it with
            // the fetched product. onProductLoaded calls loadMessages, which needs chatAdapter. It
            // runs from the query callback, after this method has created the adapter.
            loadProduct();
            if (!TextUtils.isEmpty(productPhoto)) {
                Glide.with(this).load(productPhoto).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(productImage);
            }
            productName.setText(name);
            productDescription.setText(description);
            price.setText(priceValue + "");
            distance.setText(distanceValue + " " + this.getResources().getString(R.string.miles));
            messages = new ArrayList<ChatMessage>();
            chatAdapter = new ChatAdapter(this, R.layout.list_item_bubble_chat, messages);
            chatList.setAdapter(chatAdapter);
            String sellerId = intent.getStringExtra("seller_id");
            // When the current user is the seller named in the intent, the input box is hidden, so
            // the seller can only read the chat.
            if (sellerId != null && UserProfile.getCurrentUser() != null && sellerId.equals(UserProfile.getCurrentUser().getObjectId())) {
                //we should not allow seller create new chat box
                chatBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the first product whose objectId equals productId. Its result, or a null product
     * with an error, goes to onProductLoaded.
     */
    private void loadProduct() {
        progressBar.setVisibility(View.VISIBLE);
        ParseQuery<Product> query = Product.createQuery();
        query.whereEqualTo("objectId", productId);
        query.getFirstInBackground(new GetCallback<Product>() {
            @Override
            public void done(Product product, ParseException e) {
                onProductLoaded(product, e);
            }
        });
    }

    /**
     * When no product comes back, only the indicator is hidden, and the messages are never loaded.
     * The error is not shown to the user. Title, description, price and photo are replaced, while
     * the distance from the intent stays.
     */
    void onProductLoaded(final Product product, ParseException e) {
        progressBar.setVisibility(View.GONE);
        if (product != null) {
            productName.setText(product.getTitle());
            productDescription.setText(product.getDescription());
            price.setText(product.getPrice() + "");

            String productPhoto = product.getFirstPhotoUrl();
            if (!TextUtils.isEmpty(productPhoto)) {
                Glide.with(this).load(productPhoto).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(productImage);
            }
            this.product = product;
            loadMessages(true);
        }
    }

    /**
     * The guard avoids scrolling to position -1 on an empty list. With 5 messages the list scrolls
     * to position 4.
     */
    final void scrollToBottom() {
        if (messages.size() > 0) {
            chatList.smoothScrollToPosition(chatAdapter.getCount() - 1);
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads without the centre indicator. The swipe indicator is stopped
        // in the load callback.
        loadMessages(false);
    }

    @OnClick(R.id.btn_send)
    void sendMessage() {
        // Nothing happens for empty text. When room is still null the keyboard is hidden, but the
        // text stays in the input and nothing is sent.
        final String text = messageInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            hideKeyboard(messageInput);
            if (room != null) {
                final ChatMessage chatMessage = new ChatMessage();
                chatMessage.setRoom(room);
                chatMessage.setMessage(text);
                chatMessage.setWriter((UserProfile) UserProfile.getCurrentUser());

                // saveEventually may hold the save until the device is online. The push is sent
                // from the callback once the message is stored; a failure is shown instead.
                chatMessage.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            sendPushNotification(text);
                        } else {
                            Toast.makeText(PrivateMessageActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The message is added on screen as soon as the save is queued, without waiting
                // for the callback. A later save failure shows a toast, but the message stays in
                // the list.
                messages.add(chatMessage);
                chatAdapter.notifyDataSetChanged();
                scrollToBottom();
                messageInput.setText("");
            }
        }

    }

    @OnClick(R.id.card_view_product)
    void openDetailPage() {
        // With no productId the tap only logs and does not navigate.
        if (!TextUtils.isEmpty(productId)) {
            Intent intent = new Intent(this, ProductDetailsActivity.class);
            intent.putExtra("product_id", productId);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        } else {
            Logger.log(getLocalClassName(), "productId is null. Please check!");
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent != null) {
            // Opened from a notification, back records app-open analytics for the stored push
            // intent (cleared so it is counted once) and for this intent. It then opens
            // MessagesActivity and finishes this screen instead of returning.
            if (intent.getBooleanExtra("is_from_notification", false)) {
                // Block: Save event tracker
                if (NotificationReceiver.lastPushIntent != null) {
                    ParseAnalytics.trackAppOpenedInBackground(NotificationReceiver.lastPushIntent);
                    NotificationReceiver.lastPushIntent = null;
                }
                // Block: Save event tracker
                ParseAnalytics.trackAppOpenedInBackground(intent);
                Intent mainIntent = new Intent(this, MessagesActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(0, R.anim.push_bottom_out);
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_private_messages);
        // Views must be injected before initUi, which configures them and reads their layout
        // params.
        ButterKnife.inject(this);

        initUi();
        isInForeground = true;
        syncPendingMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is registered only between onResume and onPause, so push data written while
        // the screen is paused is not turned into messages here.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        isInForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        isInForeground = true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Push data is a JSON string stored under "PrivateMessage". Only pushes for this room
        // (room id compared ignoring case) are added.
        if (key.equals("PrivateMessage")) {
            Logger.log("TEST", "OK");
            String pushData = prefs.getString("PrivateMessage", null);
            if (!TextUtils.isEmpty(pushData)) {
                try {
                    JSONObject privateMessageData = new JSONObject(pushData);
                    if (privateMessageData != null) {
                        // getString throws JSONException when "roomId" or "alert" is absent, and
                        // that is caught below and logged.
                        String currentRoomId = privateMessageData.getString("roomId");
                        if (currentRoomId.equalsIgnoreCase(roomId)) {
                            //Create message object and add to list
                            String message = privateMessageData.getString("alert");
                            // Only the text after the first colon is kept. For example, "Someone
                            // sent a message:see you at 5:30" gives "see you at 5:30". With no
                            // colon the message is null.
                            String[] parts = message.split(":", 2);
                            if (parts != null && parts.length >= 2) {
                                message = parts[1];
                            } else {
                                message = null;
                            }
                            // The message is built with text only, no writer or room, and is shown
                            // locally without being saved. The next full load replaces it with the
                            // stored messages.
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setMessage(message);
                            messages.add(chatMessage);
                            chatAdapter.notifyDataSetChanged();
                            scrollToBottom();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.log("ERROR", e.getMessage());
                }
            }
        }
    }
}
