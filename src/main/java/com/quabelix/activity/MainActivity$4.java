package com.quabelix.activity;

import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import com.quabelix.model.UserProfile;
import com.quabelix.util.Prefs;
import com.parse.ParseGeoPoint;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

/**
 * Handles the single location fix: saves it, updates the user's position and reloads page 1.
 */
class MainActivity$4 implements OnLocationUpdatedListener {
	final MainActivity activity;
	final boolean showProgress;

	MainActivity$4(MainActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }
	
	public void onLocationUpdated(Location location) {
		if (location != null) {
			// Coordinates are stored as decimal strings, and loadProducts reads them back from
			// Prefs.
			Prefs.putString("latitude", Double.toString(location.getLatitude()));
			Prefs.putString("longitude", Double.toString(location.getLongitude()));
			activity.hasLocation = true;
			if (UserProfile.getCurrentUser() != null) {
				ParseGeoPoint userLocation = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
				((UserProfile) UserProfile.getCurrentUser()).setPosition(userLocation);
				// saveEventually queues the save, so the reload does not wait for it.
				UserProfile.getCurrentUser().saveEventually();
			}
			activity.resetPaging();
			activity.loadProducts(showProgress, true, true);
		} else {
			// With no fix, this falls back to the saved coordinates. If none are saved, nothing
			// reloads and the loading indicators stop.
			String latitudeString = Prefs.getString("latitude", "");
			String longitudeString = Prefs.getString("longitude", "");
			if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
				activity.llLocationService.setVisibility(View.GONE);
				activity.resetPaging();
				activity.loadProducts(showProgress, true, true);
			} else {
				activity.progressBar.setVisibility(View.GONE);
				activity.swipeRefreshLayout.setRefreshing(false);
			}
		}
	}
}
