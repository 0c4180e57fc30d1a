/*
 * Sets up app-wide services once per process when the application starts. It stores the
 * application context, starts crash reporting and initializes the Facebook SDK. It then configures
 * Parse with its model subclasses, local datastore, push channel, default access rules,
 * installation record, revocable sessions and shared preferences. An analytics tracker is built
 * lazily on its first request and reused afterwards.
 */
package com.quabelix.activity;

import android.app.Application;
import android.content.Context;

import com.quabelix.R;
import com.quabelix.model.ActivityRecord;
import com.quabelix.model.ActivityType;
import com.quabelix.model.AppVersion;
import com.quabelix.model.ChatMessage;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.Comment;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.AppContext;
import com.quabelix.util.Logger;
import com.quabelix.util.PrefsBuilder;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.fabric.sdk.android.Fabric;

public class GopherApplication extends Application{

	/*
	 |--------------------------------------------------------------------------
	 | Default
	 |--------------------------------------------------------------------------
	 */
	// initialize parse
	private void initParse() {
		//========= initialize parse server ===========
		ParseObject.registerSubclass(UserProfile.class);
		// Subclasses are registered before Parse.initialize so that fetched objects and the
		// current user come back as these model types, which lets LoginActivity cast users to
		// UserProfile.
		ParseObject.registerSubclass(Product.class);
		ParseObject.registerSubclass(Comment.class);
		ParseObject.registerSubclass(ChatRoom.class);
		ParseObject.registerSubclass(ChatMessage.class);
		ParseObject.registerSubclass(ActivityRecord.class);
		ParseObject.registerSubclass(ActivityType.class);
		ParseObject.registerSubclass(AppVersion.class);

		Parse.enableLocalDatastore(this);
		// The server address can be overridden through the parse.server system property; otherwise
		// the built-in default is used.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("YOUR_PARSE_APP_ID")
				.enableLocalDataStore()
				.server(System.getProperty("parse.server", "http://backend.example:1337/app/"))
				.build()
		);

		// Runs after Parse.initialize, and after onCreate has already initialized the Facebook SDK
		// through initFacebook.
		ParseFacebookUtils.initialize(getApplicationContext());

		//========= subscribe channel ===========
		ParsePush.subscribeInBackground("global", new SaveCallback() {
			@Override
			public void done(ParseException e) {
				// Subscription failures are only logged, and startup continues either way.
				if (e == null) {
					Logger.log("com.parse.push", "successfully subscribed to the broadcast channel.");
				} else {
					Logger.log("com.parse.push", e.getMessage());
				}
			}
		});

		// all object and table default permission: everyone reads, only the creator writes
		ParseACL defaultACL = new ParseACL();
		defaultACL.setPublicReadAccess(true);
		defaultACL.setPublicWriteAccess(false);
		// Passing true makes this the default ACL for new objects, with the current user also
		// granted access to the objects that user creates.
		ParseACL.setDefaultACL(defaultACL, true);

		//========= save installation ===========
		ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				// A failed installation save is only logged, and nothing retries it here.
				if (e == null) {
					Logger.log("com.parse.installation", "installed");
				} else {
					Logger.log("com.parse.installation", e.getMessage());
				}
			}
		});

		// Requested in the background, so startup does not wait for it.
		ParseUser.enableRevocableSessionInBackground();

		//========= shared preferences ===========
		new PrefsBuilder()
				.setContext(this)
				.setMode(Context.MODE_PRIVATE)
				.setName(getPackageName())
				.setUseSuffix(true)
				.build();
	}

	// push notification setup; nothing to do here
	private void initNotification() {

	}

	// initialize facebook
	private void initFacebook() {
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	private Tracker tracker;

	@Override
	public void onCreate() {
		// AppContext.context is assigned before any other setup step, so code that reads it during
		// startup finds it already set.
		super.onCreate();

		//----------- initialize AppContext --------------
		AppContext.context = getApplicationContext();

		/**
		 * Fabric
		 */
		Fabric.with(this, new Crashlytics());

		/**
		 * Facebook
		 */
		initFacebook();

		/**
		 * Parse
		 */
		initParse();

		/**
		 * Push Notification
		 */
		initNotification();
	}

	/**
	 * Tracking
	 */
	synchronized public Tracker getTracker() {
		// The method is synchronized, so concurrent first calls create only one tracker; later
		// calls return the same instance.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
