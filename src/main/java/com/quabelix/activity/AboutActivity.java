/*
 * Shows the about screen: a header with a back menu, a version label, and tappable rows that
 * either open an external web page or compose an email to a fixed address through a chooser. Views
 * arrive through ButterKnife injection in onCreate, which must follow setContentView. Each row's
 * click calls the matching annotated method. Leaving by back clears the main screen's reload flag
 * and plays a slide-right transition.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;

public class AboutActivity extends Activity {

	@InjectView(R.id.header)
	Header header;
	
	@InjectView(R.id.tv_facebook)
	TextView facebook;
	
	@InjectView(R.id.tv_twitter)
	TextView twitter;
	
	@InjectView(R.id.tv_gplus)
	TextView gplus;
	
	@InjectView(R.id.tv_website)
	TextView website;
	
	@InjectView(R.id.tv_support)
	TextView support;
	
	@InjectView(R.id.tv_general_info)
	TextView generalInfo;
	
	@InjectView(R.id.tv_version)
	TextView version;
	
	private final String facebookUrl = "http://facebook.com/groups/ExampleGroup";
	private final String twitterUrl = "http://twitter.com/ExampleAccount";
	private final String gplusUrl = "https://plus.google.com/communities/100000000000000000000";
	private final String websiteUrl = "http://www.market.example";
	private final String supportEmail = "support@market.example";
	private final String generalInfoEmail = "info@market.example" ;
	
	@OnClick(R.id.tv_facebook)
	void openFacebook() {
		
		// ACTION_VIEW with a web URI is resolved by the system to whichever app handles that link.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(facebookUrl));
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_twitter)
	void openTwitter() {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(twitterUrl));
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_gplus)
	void openGplus() {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(gplusUrl));
		startActivity(intent);
	}
	
	
	@OnClick(R.id.tv_website)
	void openWebsite() {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(websiteUrl));
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_support)
	void sendSupportEmail() {
		
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email messages;
		// EXTRA_EMAIL takes an array of recipients, here just one.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{supportEmail});
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gopher_support));

		try {
		    // Wrapping in a chooser lets the user pick a mail app; if none can take the intent,
		    // ActivityNotFoundException is caught and a short toast is shown instead of crashing.
		    startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
		} catch (android.content.ActivityNotFoundException ex) {
			
		    Toast.makeText(AboutActivity.this, getResources().getString(R.string.msg_no_email_installed),
		    		Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@OnClick(R.id.tv_general_info)
	void sendGeneralInfoEmail() {
		
		// send an email
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{generalInfoEmail});
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.gopher_general_info));

		try {
		    startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
		} catch (android.content.ActivityNotFoundException ex) {
			
		    Toast.makeText(AboutActivity.this, getResources().getString(R.string.msg_no_email_installed), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onBackPressed() {

		// Clears the main activity's shared static reload flag before this screen finishes.
		MainActivity.needsReload = false;

		super.onBackPressed();

		// Called after super.onBackPressed so the slide-right animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede setContentView, because window features cannot be requested once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		// Fills the @InjectView fields; before this line they are null, so header and version are
		// only used afterwards.
		ButterKnife.inject(this);
		
		header.setHeaderTitle(getResources().getString(R.string.about));
		header.setMenuType(MenuType.BACK);
		
		// The version number is appended directly to the localized label text.
		String versionText = getResources().getString(R.string.version) + "1.1.21";
		version.setText(versionText);
	}
}
