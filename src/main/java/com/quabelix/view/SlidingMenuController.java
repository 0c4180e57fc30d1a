/*
 * Builds a left-side SlidingMenu on the given Activity, looks up its six text items and sends all
 * their clicks to this object's onClick. Each click first toggles the menu, then by item id opens
 * a screen, asks for login, shows a verify-email message or logs out. Sell, messages and profile
 * share one gate: with no current user they open login, regular users or users with a verified
 * email pass, and everyone else gets a toast. The logout label follows login state only when
 * updateLogoutText is called. Logout casts the activity to MainActivity, so that item needs a
 * MainActivity host.
 */
package com.quabelix.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelix.R;
import com.quabelix.activity.AboutActivity;
import com.quabelix.activity.LoginActivity;
import com.quabelix.activity.MainActivity;
import com.quabelix.activity.MessagesActivity;
import com.quabelix.activity.MyListingActivity;
import com.quabelix.activity.UserFeedbackActivity;
import com.quabelix.model.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;

/**
 * This class is used to show the sliding menu and initialize the listener for each items.
 */
public class SlidingMenuController implements View.OnClickListener {
	/**
	 * Used to start screens, read resources and, for logout, as the MainActivity that shows
	 * progress.
	 */
	Activity activity;
	private SlidingMenu slidingMenu;

	private TextView listingItem;
	private TextView sellItem;
	private TextView messagesItem;
	private TextView profileItem;
	private TextView aboutItem;
	private TextView logoutItem;

	public SlidingMenuController(Activity activity) {
		this.activity = activity;
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.sliding_menu);
		// Must run after setMenu, because the item lookups search the inflated menu layout.
		bindMenuItems();
	}

	/**
	 * This Method is used to initilize the Listener for each item  on the Sliding Menu.
	 */
	private void bindMenuItems() {
		// findViewById returns null if the id is not in the menu layout, and the next
		// setOnClickListener would then throw.
		listingItem = (TextView) slidingMenu.findViewById(R.id.menu_listing);
		listingItem.setOnClickListener(this);
		sellItem = (TextView) slidingMenu.findViewById(R.id.menu_sell);
		sellItem.setOnClickListener(this);
		messagesItem = (TextView) slidingMenu.findViewById(R.id.menu_messages);
		messagesItem.setOnClickListener(this);
		profileItem = (TextView) slidingMenu.findViewById(R.id.menu_profile);
		profileItem.setOnClickListener(this);
		aboutItem = (TextView) slidingMenu.findViewById(R.id.menu_about);
		aboutItem.setOnClickListener(this);
		logoutItem = (TextView) slidingMenu.findViewById(R.id.menu_logout);
		// Called only after logoutItem is assigned, because updateLogoutText writes to it.
		updateLogoutText();
		logoutItem.setOnClickListener(this);
	}

	/**
	 * This Method is used to hide the sliding menu.
	 */
	public void hideMenu() {
		// toggle flips the current state; onClick calls this after an item in the open menu is
		// clicked, so there it closes the menu.
		slidingMenu.toggle();
	}

	/**
	 * This Method is used to check the sliding menu visibility
	 * 
	 * @return boolean
	 */
	public boolean isMenuShowing() {
		return slidingMenu.isMenuShowing();
	}

	/**
	 * This Method is used to update the logout item text.
	 */
	public void updateLogoutText(){
		// A null current user means nobody is logged in, so the label offers log in; any user,
		// verified or not, gets log out.
		if (UserProfile.getCurrentUser() == null) {
			logoutItem.setText(slidingMenu.getResources().getString(
					R.string.log_in));
		} else {
			logoutItem.setText(slidingMenu.getResources().getString(
					R.string.log_out));
		}
	}
	@Override
	public void onClick(View v) {
		// The menu is toggled before the switch, so every item closes it, including ones that then
		// do nothing.
		hideMenu();
		switch (v.getId()) {
		// Listing only closes the menu and starts nothing.
		case R.id.menu_listing:
			break;
		case R.id.menu_sell:
			if (UserProfile.getCurrentUser() == null) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				// Regular users skip the email check; other users reach the screen only when
				// isEmailVerified is true.
				if (((UserProfile) UserProfile.getCurrentUser())
						.isRegularUser()) {
					Intent i = new Intent(activity, MyListingActivity.class);
					activity.startActivity(i);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (((UserProfile) UserProfile.getCurrentUser())
							.isEmailVerified()) {
						Intent i = new Intent(activity,
								MyListingActivity.class);
						activity.startActivity(i);
						activity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						// Unverified users stay on the current screen and see the message for
						// Toast.LENGTH_LONG.
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.msg_please_verify_email),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.menu_messages:
			if (UserProfile.getCurrentUser() == null) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				if (((UserProfile) UserProfile.getCurrentUser())
						.isRegularUser()) {
					Intent i = new Intent(activity, MessagesActivity.class);
					activity.startActivity(i);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (((UserProfile) UserProfile.getCurrentUser())
							.isEmailVerified()) {
						Intent i = new Intent(activity, MessagesActivity.class);
						activity.startActivity(i);
						activity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.msg_please_verify_email),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.menu_profile:
			if (UserProfile.getCurrentUser() == null) {
				Intent i = new Intent(activity, LoginActivity.class);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				if (((UserProfile) UserProfile.getCurrentUser())
						.isRegularUser()) {
					Intent i = new Intent(activity, UserFeedbackActivity.class);
					// Puts the current user's object id under the extra key user_id.
					i.putExtra("user_id", ((UserProfile) UserProfile.getCurrentUser()).getObjectId());
					activity.startActivity(i);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (((UserProfile) UserProfile.getCurrentUser())
							.isEmailVerified()) {
						Intent i = new Intent(activity, UserFeedbackActivity.class);
						i.putExtra("user_id", ((UserProfile) UserProfile.getCurrentUser()).getObjectId());
						activity.startActivity(i);
						activity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.msg_please_verify_email),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.menu_about:
			// About needs no login, so it opens for anyone.
			Intent i = new Intent(activity, AboutActivity.class);
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.menu_logout:
			((MainActivity) activity).setProgressVisibility(View.VISIBLE);
			// Sets the installation's user field to a _User pointer made without data from a fixed
			// id, then saves it in the background without waiting.
			ParseInstallation.getCurrentInstallation().put(
					"user",
					UserProfile.createWithoutData("_User", "dummyUserId"));
			ParseInstallation.getCurrentInstallation().saveInBackground();
			// Logout runs asynchronously; done hides the progress shown above whether or not it
			// fails.
			UserProfile.logOutInBackground(new LogOutCallback() {
				@Override
				public void done(ParseException e) {
					((MainActivity) activity).setProgressVisibility(View.GONE);
					// A failure shows the exception message and stays put; success opens
					// LoginActivity without finishing the current activity.
					if (e != null) {
						Toast.makeText(activity, e.getMessage(),
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(activity,
								LoginActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			break;
		}
	}
}
