package com.quabelix.activity;

import android.text.TextUtils;

import com.quabelix.util.Logger;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

class MainActivity$5$1 implements GraphRequest.GraphJSONObjectCallback {
	final MainActivity$5 owner;

	MainActivity$5$1(MainActivity$5 mainActivity5) {
        this.owner = mainActivity5;
    }
	
	/**
	 * Copies the Facebook id, name and email into the user, skipping empty values, then sets
	 * userType to 1 and queues a save.
	 */
	public void onCompleted(JSONObject fbObject, GraphResponse response) {
		if (fbObject != null) {
			try {
				String fbId = fbObject.getString("id");
				
				String name = fbObject.getString("name");
				if (!TextUtils.isEmpty(name)) {
					owner.user.setName(name);
				}
				
				// The email is missing when the user declined that permission; the rest is still
				// saved.
				String email = fbObject.optString("email");
				if (!TextUtils.isEmpty(email)) {
					owner.user.setProfileEmail(email);
				}
				
				if (!TextUtils.isEmpty(fbId)) {
					owner.user.setFbId(fbId);
				}
				
				owner.user.put("userType", 1);
				owner.user.saveEventually();
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log("JSONException", e.getMessage());
			}
		}
	}
}
