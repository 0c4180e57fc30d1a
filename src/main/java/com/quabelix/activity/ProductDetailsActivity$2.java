package com.quabelix.activity;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.quabelix.R;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Prefs;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;

/**
 * Loads the seller name, avatar and distance in the background, then shows them and reveals the
 * action icons.
 */
class ProductDetailsActivity$2 extends LoadingTask
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$2(final ProductDetailsActivity activity, final Context context, final boolean cancelable) {
        super(context, cancelable);
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(final Void... params) {
        if (this.activity.product != null) {
            UserProfile userProfile;
            try {
                // fetchIfNeeded may wait on the network. On failure the seller fields keep their
                // previous values.
                userProfile = (UserProfile) this.activity.product.fetchIfNeeded().getParseUser("seller");
            }
            catch (ParseException ex) {
                ex.printStackTrace();
                userProfile = null;
            }
            if (userProfile != null) {
                this.activity.sellerId = userProfile.getObjectId();
                this.activity.sellerAvatarUrl = this.activity.product.getUserImageUrl(userProfile);
                this.activity.sellerDisplayName = userProfile.getDisplayName();
            }
            final ParseGeoPoint parseGeoPoint = this.activity.product.getParseGeoPoint("position");
            ParseGeoPoint userPosition;
            // Saved preference coordinates win. Otherwise the current user's stored position is
            // used. Signed out, or signed in with no position, there is none and the distance
            // stays 0.
            final ParseGeoPoint savedPosition = userPosition = new ParseGeoPoint();
            final String latitude = Prefs.getString("latitude", "");
            final String longitude = Prefs.getString("longitude", "");
            if (TextUtils.isEmpty((CharSequence)latitude) || TextUtils.isEmpty((CharSequence)longitude)) {
                userPosition = null;
                if (UserProfile.getCurrentUser() != null) {
                    userPosition = UserProfile.getCurrentUser().getParseGeoPoint("position");
                }
            }
            else {
                // Throws NumberFormatException if a saved coordinate is not numeric.
                savedPosition.setLatitude(Double.parseDouble(latitude));
                userPosition = savedPosition;
                savedPosition.setLongitude(Double.parseDouble(longitude));
            }
            if (userPosition != null && parseGeoPoint != null) {
                // The cast truncates toward zero, so 2.9 miles gives 2.
                this.activity.distance = (int)userPosition.distanceInMilesTo(parseGeoPoint);
            }
        }
        return super.doInBackground(params);
    }
    
    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        if (!TextUtils.isEmpty((CharSequence)this.activity.sellerAvatarUrl)) {
            Glide.with(this.activity.getApplicationContext()).load(this.activity.sellerAvatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(this.activity.ivSellerAvatar);
        }
        this.activity.tvSellerName.setSelected(true);
        this.activity.tvSellerName.setText((CharSequence)this.activity.sellerDisplayName);
        // The plural label is used only above 1, so 0 and 1 both take the singular string.
        if (this.activity.distance > 1) {
            this.activity.tvDistance.setText((CharSequence)(this.activity.distance + this.activity.getResources().getString(R.string.miles)));
        }
        else {
            this.activity.tvDistance.setText((CharSequence)(this.activity.distance + this.activity.getResources().getString(R.string.mile)));
        }
        // 0 is View.VISIBLE and 8 is View.GONE. The message icon shows only once the seller is
        // known, and the report icon only for signed-in users.
        this.activity.ivShareFacebook.setVisibility(0);
        this.activity.ivSendMessage.setVisibility(this.activity.sellerId != null ? 0 : 8);
        if (UserProfile.getCurrentUser() != null) {
            this.activity.ivCustomerReport.setVisibility(0);
            return;
        }
        this.activity.ivCustomerReport.setVisibility(8);
    }
}
