/*
 * Binds a Header's child views by id through the Finder and stores each one in the matching Header
 * field. The four image views also get click listeners that call Header's handler methods. reset
 * clears the same seven fields but leaves the listeners on the views.
 */
package com.quabelix.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;

/**
 * Binds the views of a Header and their click listeners.
 */
public class Header$$ViewInjector {
	/**
	 * Each lookup gets a text naming the field, and where present the method, that depends on that
	 * id, so a failed lookup says which binding it was for.
	 */
	public static void inject(Finder finder, final Header target, Object source) {
		target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tv_title,
				"field 'tvTittle'");
		View view = finder.findRequiredView(source, R.id.iv_menu,
				"field 'ivMenu' and method 'toggleSlidingMenu'");
		target.ivMenu = (ImageView) view;
		// target is final so the anonymous listener can capture it, and every click goes to the
		// Header that was injected.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				target.toggleSlidingMenu();
			}
		});
		view = finder.findRequiredView(source, R.id.iv_right,
				"field 'ivRight' and method 'onRightIconClicked'");
		target.ivRight = (ImageView) view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				target.onRightIconClicked();
			}
		});
		view = finder.findRequiredView(source, R.id.iv_invite,
				"field 'ivInvite' and method 'inviteUser'");
		target.ivInvite = (ImageView) view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				target.inviteUser();
			}
		});
		// Only the field is bound here; no click handler is attached to this container.
		target.frlActivity = (FrameLayout) finder.findRequiredView(source,
				R.id.frl_activity, "field 'frlActivity'");
		view = finder.findRequiredView(source, R.id.iv_activity,
				"field 'ivActivity' and method 'gotoActivity'");
		target.ivActivity = (ImageView) view;
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				target.gotoActivity();
			}
		});
		target.tvActivity = (TextView) finder.findRequiredView(source, R.id.tv_activity,
				"field 'tvActivity'");
	}

	/**
	 * Nulls every field that inject assigned, so the Header no longer holds those views.
	 */
	public static void reset(Header target) {
		target.tvTitle = null;
		target.ivMenu = null;
		target.ivRight = null;
		target.ivInvite = null;
		target.frlActivity = null;
		target.ivActivity = null;
		target.tvActivity = null;
	}
}
