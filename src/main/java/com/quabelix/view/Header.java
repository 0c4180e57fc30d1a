package com.quabelix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.activity.MainActivity;
import com.quabelix.activity.MyListingActivity;
import com.quabelix.activity.SearchActivity;
import com.quabelix.screen.activity.ActivityScreen;
import com.quabelix.util.ScreenUtils;

/**
 * This class is used to create custom header by inheriting the LinearLayout and
 * allows to create a common header for the Activities to used
 */
public class Header extends LinearLayout {
	// The Butter Knife is a view “injection” library for Android which
	// uses annotations to generate boilerplate code for you.
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	@InjectView(R.id.iv_menu)
	ImageView ivMenu;
	@InjectView(R.id.iv_right)
	ImageView ivRight;
	@InjectView(R.id.iv_invite)
	ImageView ivInvite;
	@InjectView(R.id.frl_activity)
	FrameLayout frlActivity;
	@InjectView(R.id.iv_activity)
	ImageView ivActivity;
	@InjectView(R.id.tv_activity)
	TextView tvActivity;

	private Context context;
	private MenuType menuType;
	private RightIconType rightIconType;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflating with this as the root attaches header_bar to this layout, so Butter Knife
		// binds the fields to the header's own children. Every injected field is null until this
		// line runs.
		ButterKnife.inject(inflate(context, R.layout.header_bar, this));
		// MENU is the default, so a menu click before setMenuType casts the context to
		// MainActivity. rightIconType stays null until setRightIconType is called, and until then
		// a right icon click does nothing.
		menuType = MenuType.MENU;
		/*
		 * If current Activity is not Home, then mark invite icon 'Gone'
		 */
		if (!(context instanceof MainActivity)) {
			// Only MainActivity keeps the invite icon.
			ivInvite.setVisibility(View.GONE);
		}
		/*
		 * Calculating the Layout Parameters for Notification icon
		 */
		ivActivity.getLayoutParams().width = (ScreenUtils.getScreenWidth(context)) / 11;
		ivActivity.getLayoutParams().height = (ScreenUtils.getScreenWidth(context)) / 11;
	}

	/**
	 * This Method is used to handle 'right icon' click.
	 */
	@OnClick(R.id.iv_right)
	void onRightIconClicked() {
		// The context must be an Activity because of the casts below. If no type has been set, the
		// click is ignored.
		if (rightIconType == RightIconType.ADD_PRODUCT) {
			Intent intent = new Intent(context, MyListingActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else if (rightIconType == RightIconType.SEARCH) {
			// The result comes back to the hosting activity under request code 1000, so its
			// onActivityResult must check that code.
			Intent intent = new Intent(context, SearchActivity.class);
			((Activity) context).startActivityForResult(intent, 1000);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * This Method is used to handle the user invitation.
	 */
	@OnClick(R.id.iv_invite)
	void inviteUser() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				context.getResources().getString(
						com.quabelix.R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "http://marketplace.example");
		context.startActivity(Intent
				.createChooser(
						sendIntent,
						context.getResources().getString(
								R.string.invite_using)));
		// This runs in the same click handler that starts the chooser, so the flag is set before
		// MainActivity can resume again. No other activity has this flag.
		if(context instanceof MainActivity){
			((MainActivity) context).setIgnoreResume(true);
		}
	}

	/**
	 * This Method is used to handle  notification icon click.
	 */
	@OnClick(R.id.iv_activity)
	void gotoActivity() {
		Intent intent = new Intent(context, ActivityScreen.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * This Method is used to handle Sliding menu click.
	 */
	@OnClick(R.id.iv_menu)
	void toggleSlidingMenu() {
		// MENU works only inside MainActivity, while BACK needs only an Activity.
		if (menuType == MenuType.MENU) {
			((MainActivity) context).closeDrawer();
		} else if (menuType == MenuType.BACK) {
			((Activity) context).onBackPressed();
		}
	}

	/**
	 * Gets the menu type. Is either Back or Menu.
	 */
	public MenuType getMenuType() {
		return menuType;
	}

	/**
	 * Gets the right icon type. Is either Search or ADD_PRODUCT.
	 */
	public RightIconType getRightIconType() {
		return rightIconType;
	}

	/**
	 * Sets the activity icon visibility 
	 * 
	 * @param  visibility
	 * 
	 * @return void
	 */
	public void setActivityIconVisibility(int visibility) {
		frlActivity.setVisibility(visibility);
	}

	/**
	 * Sets the header title
	 * 
	 * @param  title
	 * 
	 * @return void
	 */
	public void setHeaderTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Sets the menu icon
	 * 
	 * @param  resourceId
	 * 
	 * @return void
	 */
	public void setMenuIcon(int resourceId) {
		ivMenu.setImageResource(resourceId);
	}

	/**
	 * Sets the menu icon visibility. 
	 * 
	 * @param  visibility
	 * 
	 * @return void
	 */
	public void setMenuIconVisibility(int visibility) {
		ivMenu.setVisibility(visibility);
	}

	/**
	 * Sets the menu type.It can be MENU or BACK.
	 * 
	 * @param  menuType
	 * 
	 * @return void
	 */
	public void setMenuType(MenuType menuType) {
		this.menuType = menuType;
		// The icon follows the type here. A later setMenuIcon call can replace the icon without
		// changing the type.
		if (menuType == MenuType.MENU) {
			ivMenu.setImageResource(R.drawable.ic_menu);
		} else if (menuType == MenuType.BACK) {
			ivMenu.setImageResource(R.drawable.ic_back);
		}
	}

	/**
	 * Sets the number activity icon visibility
	 * 
	 * @param  visibility
	 * 
	 * @return void
	 */
	public void setNumberActivityIconVisibility(int visibility) {
		tvActivity.setVisibility(visibility);
	}

	/**
	 * Sets the number of activities shown on the notification icon.
	 * 
	 * @param  number
	 * 
	 * @return void
	 */
	public void setNumberofActivity(int number) {
		// The number is shown as plain decimal with no cap, so a negative count keeps its minus
		// sign.
		String value = String.valueOf(number);
		tvActivity.setText(value);
	}

	/**
	 * Sets the right icon based on the type 
	 * 
	 * @param  resourceId
	 * 
	 * @return void
	 */
	public void setRightIcon(int resourceId) {
		ivRight.setImageResource(resourceId);
	}

	/**
	 * Sets the right icon type.It can be SEARCH or ADD_PRODUCT.
	 * 
	 * @param  rightIconType
	 * 
	 * @return void
	 */
	public void setRightIconType(RightIconType rightIconType) {
		// This stores the type only. The image comes from setRightIcon, so callers must keep both
		// in step.
		this.rightIconType = rightIconType;
	}

	/**
	 * Sets the right icon visibility
	 * 
	 * @param  visibility
	 * 
	 * @return void
	 */
	public void setRightIconVisibility(int visibility) {
		ivRight.setVisibility(visibility);
	}
}
