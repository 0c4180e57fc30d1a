package com.quabelix.activity;

import android.os.Bundle;

import com.quabelix.model.UserProfile;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

/**
 * Runs the Facebook profile request off the main thread, since executeAndWait blocks until the
 * callback has run.
 */
class MainActivity$5 implements Runnable {
	final MainActivity activity;
	final UserProfile user;

	MainActivity$5(MainActivity activity, UserProfile user) {
        this.activity = activity;
        this.user = user;
    }

	public void run() {
		GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new MainActivity$5$1(this));
		Bundle params = new Bundle();
		params.putString("fields", "id,name,email");
		graphRequest.setParameters(params);
		graphRequest.executeAndWait();
	}
}
