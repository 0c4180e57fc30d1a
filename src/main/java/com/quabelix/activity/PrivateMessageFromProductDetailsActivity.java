/*
 * Shows a product's summary and the private-message thread about it between the signed-in buyer
 * and the product's seller, stored as Parse objects. setupViews reads the product details from the
 * Intent, fills the summary views and builds the adapter over the shared messages list, then
 * starts loadProduct. Once the product arrives, loadMessages and loadChatRoom fetch the room and
 * its messages in the background. sendMessage creates the room on first use, saves the message,
 * shows it at once and pushes a notification after the save. While the screen is resumed,
 * onSharedPreferenceChanged appends pushed messages that belong to the current room.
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
import com.quabelix.model.ChatMessage;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.Logger;
import com.quabelix.util.ScreenUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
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

public class PrivateMessageFromProductDetailsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {

	// UI elements
	@InjectView(R.id.header)
	Header			header;

	@InjectView(R.id.iv_product_image)
	ImageView		productImage;
	
	@InjectView(R.id.tv_product_name)
	TextView		productName;

	@InjectView(R.id.tv_product_description)
	TextView		productDescription;
	
	@InjectView(R.id.tv_price)
	TextView		price;
	
	@InjectView(R.id.tv_distance)
	TextView		distance;
	
	@InjectView(R.id.lv_chats)
	ListView		chatList;
	
	@InjectView(R.id.progress_bar)
	AVLoadingIndicatorView progressBar;

	@InjectView(R.id.layout_swipe_refresh)
	SwipeRefreshLayout swipeRefresh;
	
	@InjectView(R.id.lnl_chat_box)
	LinearLayout	chatBox;

	@InjectView(R.id.edt_report_message)
	EditText		messageInput;

	@InjectView(R.id.btn_send)
	Button			sendButton;

	/**
	 * This list is shared with the adapter, so loaders clear and refill it in place instead of
	 * replacing it.
	 */
	List<ChatMessage> messages;
	ChatAdapter		adapter;
	/**
	 * Taken from the intent's "roomId" extra, or set when a room is found or saved. loadMessages
	 * does nothing while it is empty.
	 */
	String			roomId;
	ChatRoom		chatRoom;
	Product product;
	/**
	 * Public and static, so other classes can read it. It is true from onCreate or onResume until
	 * onPause.
	 */
	public static boolean isActive = false;
	private String productId;
	private int count = 0;
	private String sellerId;

	/**
	 * Hide the soft keyboard
	 */
	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Send push notification for this PM
	 */
	private void sendPushNotification(final String messageText) {
		// When no room is known, receiver stays null and no push request is sent.
		UserProfile receiver = null;
		if (chatRoom != null) {
			receiver = chatRoom.getOtherUser();
		}
		
		String sender = ((UserProfile)UserProfile.getCurrentUser()).getDisplayName();
		
		Map<String, String> pushRequest = new HashMap<>();
		if (receiver != null) {
			pushRequest.put("receiverId", receiver.getObjectId());
			pushRequest.put("type", "PrivateMessage");
			// onSharedPreferenceChanged takes what follows the first ':' of the alert, so this
			// separator marks where the text starts.
			pushRequest.put("alert", String.format(getResources().getString(R.string.msg_new_message), sender)+":"+messageText);
			pushRequest.put("roomId", chatRoom.getObjectId());
			// productId is included only once the product has loaded.
			if(product!=null)
			pushRequest.put("productId", product.getObjectId());
			
			
			CloudFunctions.callFunction("pushNotificationForPM", pushRequest);

		}
	}

	/**
	 * Load messages of the chat room
	 * 
	 * @param isShowLoading
	 *            If true then show progressbar when load messages
	 */
	private void loadMessages(final boolean isShowLoading) {
		// Needs both a signed-in user and a room id. Otherwise the method only hides the loading
		// and refresh indicators.
		if (UserProfile.getCurrentUser() != null && !TextUtils.isEmpty(roomId)) {
			if (isShowLoading) {
				progressBar.setVisibility(View.VISIBLE);
			}
			
			// Reset adapter
			if(messages!=null){
				messages.clear();
			}else{
				messages = new ArrayList<>();
			}
			// Emptying the list and notifying the adapter before the query clears the old thread
			// from the screen while the new one loads.
			adapter.notifyDataSetChanged();
			
			ParseQuery<ChatRoom> chatQuery = ChatRoom.createQuery();
			chatQuery.whereEqualTo("objectId", roomId);
		
			ParseQuery<ChatMessage> messageQuery = ChatMessage.createQuery();
			// The inner query makes this match messages whose roomId pointer refers to the room
			// with this objectId.
			messageQuery.whereMatchesQuery("roomId", chatQuery);
			// Including these pointers returns them fetched, so getRoom below yields a populated
			// room.
			messageQuery.include("writer");
			messageQuery.include("roomId");
			// Sorting by updatedAt ascending puts the newest message last, which is where
			// scrollToBottom moves.
			messageQuery.orderByAscending("updatedAt");
			
			messageQuery.findInBackground(new FindCallback<ChatMessage>() {

				@Override
				public void done(List<ChatMessage> retMessages, ParseException e) {
					// Both indicators are hidden whether the query succeeds or fails.
					progressBar.setVisibility(View.GONE);
					swipeRefresh.setRefreshing(false);
					if (e != null) {
						Toast.makeText(PrivateMessageFromProductDetailsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					} else {
						// The room is taken from the first message, so an empty thread leaves
						// chatRoom unchanged.
						if(retMessages.size()>0){
							chatRoom = retMessages.get(0).getRoom();
						}
						// Cleared again, so a load that overlapped this one leaves no duplicates.
						messages.clear();
						messages.addAll(retMessages);
						adapter.notifyDataSetChanged();
						scrollToBottom();
					}
				}
			});
		} else {
			progressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
		}
		
	}

	/**
	 * Load the chat room between the current user (buyer) and the seller of the product
	 */
	private void loadChatRoom(final boolean refresh, final boolean isAsyn) {
		// Does nothing until the product has loaded, or when the current user is the product's
		// seller.
		if (UserProfile.getCurrentUser() != null && product != null) {
			if(refresh){
				progressBar.setVisibility(View.VISIBLE);
			}
			
			UserProfile seller = product.getSeller();
			if (!seller.getObjectId().equals(UserProfile.getCurrentUser().getObjectId())) {
				ParseQuery<ChatRoom> query = ChatRoom.createQuery();
				// Looks for the room for this product with this seller and with the current user
				// as buyer.
				query.whereEqualTo("listingId", product);
				query.whereEqualTo("seller", seller);
				query.whereEqualTo("buyer", UserProfile.getCurrentUser());
				
				if (isAsyn) {
					query.getFirstInBackground(new GetCallback<ChatRoom>() {
	
						// A null room, for example when nothing matches, only hides the progress
						// bar.
						public void onChatRoomFound(ChatRoom retChatRoom, ParseException e) {
							progressBar.setVisibility(View.GONE);
							if (retChatRoom != null) {
								chatRoom = retChatRoom;
								roomId = retChatRoom.getObjectId();
								loadMessages(refresh);
							}
						}
	
						@Override
						public void done(ChatRoom object, ParseException e) {
							onChatRoomFound(object, e);
						}
					});
				}else {
					// The blocking branch sets chatRoom but not roomId, so loadMessages continues
					// only if roomId was already known. Every caller here passes isAsyn true.
					try {
						progressBar.setVisibility(View.GONE);
						chatRoom = query.getFirst();
						if (chatRoom != null) {
							loadMessages(refresh);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Logger.log("Exception in get chat room", e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Create new chat room
	 */
	private void createChatRoom(final boolean isAsyn) {
		// Acts only when there is no room yet. If the current user is the seller, chatRoom becomes
		// a new room with only the product set and is never saved.
		if (chatRoom == null) {
			chatRoom = new ChatRoom();
			chatRoom.setProduct(product);
			if (!UserProfile.getCurrentUser().getObjectId().equals(product.getSeller().getObjectId())) {

				chatRoom.setBuyer((UserProfile) UserProfile.getCurrentUser());
				chatRoom.setSeller(product.getSeller());
				// The seller writes to the room too, when deleting the conversation on their side.
				ParseACL acl = chatRoom.getACL();
				acl.setWriteAccess(product.getSeller(), true);
				chatRoom.setACL(acl);

				if (isAsyn) {
					// saveEventually can complete later, even offline. roomId is filled in only
					// when the callback reports success.
					chatRoom.saveEventually(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								roomId = chatRoom.getObjectId();
							} else {
								Logger.log("Create new room", e.getMessage());
							}
						}

					});
				} else {
					try {
						// The blocking save leaves roomId unset. Every caller here passes isAsyn
						// true.
						chatRoom.save();
					} catch (ParseException e) {
						e.printStackTrace();
						Logger.log("Exception in create chat room", e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Setup UI elements
	 */
	private void setupViews() {
		// Swipe to refresh layout
		swipeRefresh.setColorSchemeResources(R.color.primary_green);
		// Pull-to-refresh calls onRefresh on this activity.
		swipeRefresh.setOnRefreshListener(this);
		
		// Setup header
		header.setHeaderTitle(getResources().getString(R.string.private_message));
		header.setMenuType(MenuType.BACK);
		
		// Make the image view a square with width = 1/4 size of screen
		productImage.getLayoutParams().width = ScreenUtils.getScreenWidth(this) / 4;
		productImage.getLayoutParams().height = ScreenUtils.getScreenWidth(this) / 4;
		
		// Read product info from the intent
		Intent intent = getIntent();
		if (intent != null) {
			// The product id is accepted under either "product_id" or "productId".
			productId = intent.getStringExtra("product_id");
			roomId = intent.getStringExtra("roomId");
			if(TextUtils.isEmpty(productId))
				productId=intent.getStringExtra("productId");
			sellerId = intent.getStringExtra("seller_id");
			
			String productImageUrl = intent.getStringExtra("product_images");
			String productNameString = intent.getStringExtra("product_name");
			String productDescriptionString = intent.getStringExtra("product_description");
			// A missing extra shows as 0. A float price prints like "12.0" for 12.
			float productPrice = intent.getFloatExtra("product_price", 0);
			int productDistance = intent.getIntExtra("product_distance", 0);
			
			// The query's callback runs after this method returns, so the adapter created below
			// already exists when it fills the list.
			loadProduct();
			
			if (!TextUtils.isEmpty(productImageUrl)) {
				Glide.with(this).load(productImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(productImage);
			}

			productName.setText(productNameString);
			productDescription.setText(productDescriptionString);
			price.setText(productPrice + "");
			distance.setText(productDistance + " " + getResources().getString(R.string.miles));

			messages = new ArrayList<>();
			adapter = new ChatAdapter(this, R.layout.list_item_bubble_chat, messages);
			chatList.setAdapter(adapter);
			
			// If current user is also seller then hide chat box
			String sellerId = intent.getStringExtra("seller_id");
		
			if(sellerId!=null && UserProfile.getCurrentUser()!=null){
				if(sellerId.equals(UserProfile.getCurrentUser().getObjectId())){
					chatBox.setVisibility(View.GONE);
				}
			}
		}
	}

	
	/**
	 * Load the product
	 */
	private void loadProduct() {
		ParseQuery<Product> productQuery = Product.createQuery();
		productQuery.whereEqualTo("objectId", productId);
		productQuery.getFirstInBackground(new GetCallback<Product>() {

			@Override
			public void done(Product object, ParseException e) {
				onProductFound(object, e);
			}

			public void onProductFound(Product obj, ParseException e) {
				// The progress bar is hidden whether or not a product is found. With no product,
				// neither the room nor the messages are loaded.
				progressBar.setVisibility(View.GONE);
				if (obj != null) {
					product = obj;
					// Loading messages still requires roomId, from the intent or from a saved
					// room, which is looked up now that the product is here.
					loadMessages(true);
					loadChatRoom(true, true);
				}
			}
		});
	}

	/**
	 * Scroll chat to bottom
	 */
	final void scrollToBottom() {
		// The size check avoids scrolling to position -1 on an empty thread.
		if(messages.size()>0){
			chatList.smoothScrollToPosition(adapter.getCount() - 1);	
		}
					
	}
	
	@Override
	public void onRefresh() {
		// Reloads without the centred progress bar, since the swipe indicator is already showing.
		loadMessages(false);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// Event handlers
	@OnClick(R.id.btn_send)
	void sendMessage() {
		String message = messageInput.getText().toString();
		// Empty input does nothing.
		if (!TextUtils.isEmpty(message)) {

			hideKeyboard(messageInput);
			
			// A missing room is created, once the product is loaded, with a deferred save that
			// runs before the message's.
			if(chatRoom==null && product!=null){
				createChatRoom(true);
			}
			
			if(chatRoom!=null){
				ChatMessage newMessage = new ChatMessage();
				newMessage.setRoom(chatRoom);
				newMessage.setMessage(message);
				newMessage.setWriter((UserProfile) UserProfile.getCurrentUser());
				
				// The push is sent from the save callback, after the deferred save reports back,
				// and only for a stored message.
				newMessage.saveEventually(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							sendPushNotification(message);
						} else {
							Toast.makeText(PrivateMessageFromProductDetailsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
				
				// The message is shown right away, before the deferred save completes.
				messages.add(newMessage);
				adapter.notifyDataSetChanged();
				scrollToBottom();
	
				// Clear the input
				messageInput.setText("");		
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView. Injection follows the layout, and
        // setupViews needs the injected fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_private_messages);
		ButterKnife.inject(this);
		setupViews();
		// This usually runs before the product has loaded, so it returns at once. loadProduct's
		// callback repeats the call.
		loadChatRoom(true, true);
		isActive=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is registered only while the screen is resumed, so pushed messages are
		// appended only while it is visible.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		isActive=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		isActive=true;
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The stored value is a JSON string that holds the "roomId" and "alert" fields.
		if(key.equals("PrivateMessage")){
			
			Logger.log("TEST", "OK");
			String alert = sharedPreferences.getString("PrivateMessage", null);
			if(!TextUtils.isEmpty(alert)){
				try {
					JSONObject pushContent = new JSONObject(alert);
					if(pushContent!=null){
						String receivedRoomId = pushContent.getString("roomId");
						if(chatRoom!=null){
							roomId = chatRoom.getObjectId();
						}
						// If roomId is null, the comparison is false and nothing is added.
						if(receivedRoomId.equalsIgnoreCase(roomId)){
							// message is the text after the first ':', or null when there is none.
							String[] temp = pushContent.getString("alert").split(":", 2);
							// Example: the alert "X:Is it sold?" gives "Is it sold?", and "a:b:c"
							// gives "b:c".
							String message = null;
							if(temp!=null&&temp.length>=2){
								message=temp[1];
							}
							
							// Add pushed message to list
							ChatMessage pushMessage = new ChatMessage();
							pushMessage.setMessage(message);
							
							messages.add(pushMessage);
							adapter.notifyDataSetChanged();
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
