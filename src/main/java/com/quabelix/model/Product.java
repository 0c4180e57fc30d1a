/*
 * Wraps one listing in the Parse Products class: seller, title, description, price, quantity,
 * category, condition flag, up to four photo files, a geocoded location and the ids of users who
 * favorited it. Setters only stage values with put; relist, addFavorite and removeFavorite also
 * queue a saveEventually. Getters call fetchIfNeeded, which may block on the network, and return a
 * default (null, 0, false or an empty string) when it throws. isFavorited or loadFavorites caches
 * the favorites list, the list is changed in memory, and saveFavorites writes it back before
 * saving.
 */
package com.quabelix.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.quabelix.util.Logger;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@ParseClassName("Products")
public class Product extends ParseObject {
    private final int photoLimit = 5;
    private String title;

    /**
     * Cached copy of the favoritors column. It is null until loaded or until the first id is
     * added.
     */
    private List<String> favoriteUserIds;

    public static ParseQuery<Product> createQuery() {
        return ParseQuery.getQuery(Product.class);
    }

    /**
     * Get first available photo from the user
     */
    public String getUserImageUrl(ParseUser user) {
        // Tries three sources in turn, moving on whenever the previous one gave null or empty: the
        // newProfileImage file URL, then the profileImageURL string, then a picture URL built from
        // fbId. Each step catches its own ParseException, so a failed fetch only skips that step.
        // Null comes back when all three fail.
        String url = null;
        try {
            ParseFile photo = user.fetchIfNeeded().getParseFile("newProfileImage");
            if (photo!=null)
                url = photo.getUrl();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(url)) {
            try {
                url = user.fetchIfNeeded().getString("profileImageURL");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(url)) {
            try {
                String fbId = user.fetchIfNeeded().getString("fbId");

                if (!TextUtils.isEmpty(fbId)) {
                    // fbId goes into the URL path unchanged. An empty id leaves url unset.
                    url = String.format("https://graph.facebook.com/%s/picture?type=normal", fbId);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    public void setPrice(float price) {
        put("price", price);
    }

    public void setUsed(int used) {
        put("used", used);
    }

    /**
     * Latitude and longitude must parse as doubles. Only the first address is used, and empty
     * parts leave their columns unchanged, as do all of them when no address is found.
     */
    public void geocodeLocation(Context context, String latitude, String longitude) {
        // The Geocoder uses the device locale, so stored place names follow the user's language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // parseDouble throws NumberFormatException for bad input, and that exception is not
            // caught here. Only the geocoder's IOException is caught.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses == null || addresses.isEmpty()) {
                // An empty Address takes the place of a missing result so that get(0) below works.
                // Its fields are null, so every place column is skipped.
                addresses = Collections.singletonList(new Address(Locale.getDefault()));
            }
            String value = addresses.get(0).getAdminArea();
            if (!TextUtils.isEmpty(value))
                put("adminArea", value);
            value = addresses.get(0).getCountryName();
            if (!TextUtils.isEmpty(value))
                put("country", value);
            value = addresses.get(0).getLocality();
            if (!TextUtils.isEmpty(value))
                put("locality", value);
            value = addresses.get(0).getPostalCode();
            if (!TextUtils.isEmpty(value))
                put("postalCode", value);

            // The position is stored from the raw coordinates whether or not an address was found.
            // It is not stored when the geocoder threw.
            ParseGeoPoint position = new ParseGeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
            if (position != null) {
                put("position", position);
            }
            value = addresses.get(0).getSubAdminArea();

            if (!TextUtils.isEmpty(value))
                put("subAdminArea", value);
            value = addresses.get(0).getSubLocality();
            if (!TextUtils.isEmpty(value))
                put("sublocality", value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSeller(UserProfile profile) {
        put("seller", profile);
    }

    public void setNewPhoto1(ParseFile newPhoto1) {
        put("newPhoto1", newPhoto1);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setRelistedAt(Date value) {
        put("relistedAt", value);
    }

    public void setDeleted(boolean delete) {
        put("deleted", delete);
    }

    public boolean isNearby(String locLatitude, String locLongitude) {
        // Both strings must parse as doubles, and a NumberFormatException propagates to the
        // caller.
        ParseGeoPoint currentPosition = new ParseGeoPoint(Double.parseDouble(locLatitude), Double.parseDouble(locLongitude));
        ParseGeoPoint productPosition = null;
        try {
            productPosition = fetchIfNeeded().getParseGeoPoint("position");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Nearby means within 30 miles. A product with no stored position, or whose fetch failed,
        // is never nearby. Example: a product 12 miles away gives true; one 31 miles away gives
        // false.
        return currentPosition!=null && productPosition!=null && currentPosition.distanceInMilesTo(productPosition)<=30;
    }

    public Date getRelistedDate() {
        Date val = null;

        try {
            // A listing that was never relisted has no relistedAt, so its creation time is used
            // instead. The result is null only when both are missing or the fetch fails.
            val = fetchIfNeeded().getDate("relistedAt");
            if (val == null) {
                val = fetchIfNeeded().getCreatedAt();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public void setQuantity(int quantity) {
        put("quantity", quantity);
    }

    public void setNewPhoto2(ParseFile photo2) {
        put("newPhoto2", photo2);
    }

    public void setDescription(String value) {
        put("description", value);
    }

    public void relist() {
        // Relisting restarts the five-day window that isExpired checks. saveEventually queues the
        // write so it can go through later, for example when offline.
        put("relistedAt", new Date());
        saveEventually();
    }

    public void setCategory(int value) {
        put("category", value);
    }

    public void setNewPhoto3(ParseFile photo3) {
        put("newPhoto3", photo3);
    }

    public void addFavorite(String userId) {
        // With no cached list, a fresh one is started. The put below then replaces the favoritors
        // column with a list holding only the ids added in this instance.
        if (favoriteUserIds==null) {
            favoriteUserIds = new ArrayList<String>();
        }
        // Duplicates are skipped, but the list is still saved.
        if (!favoriteUserIds.contains(userId)) {
            favoriteUserIds.add(userId);
        }

        saveFavorites();
        saveEventually();
    }

    public void setNewPhoto4(ParseFile photo4) {
        put("newPhoto4", photo4);
    }

    public void removeFavorite(String userId) {
        // Unlike addFavorite, removal loads the stored list first. Nothing is saved when the id is
        // absent or no list exists.
        if (favoriteUserIds==null) {
            loadFavorites();
        }

        if (favoriteUserIds!=null) {
            int idx = favoriteUserIds.indexOf(userId);
            if (idx>=0) {
                favoriteUserIds.remove(idx);
                saveFavorites();
                saveEventually();
            }
        }
    }

    public boolean isExpired() {
        Date date = getRelistedDate();

        if (date==null) {
            date = getCreatedAt();
        }

        // Formatting now and parsing it back with this second-precision pattern drops the
        // milliseconds of the current time before the comparison.
        SimpleDateFormat dateFormatISO = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");

        try {
            Date now = dateFormatISO.parse(dateFormatISO.format(new Date()));

            // calculate differences in milliseconds
            long diff = now.getTime() - date.getTime();

            // 5 * 86_400_000 is 432,000,000 ms, which fits in an int. Example: a listing relisted
            // six days ago gives a diff near 518,400,000, so it is expired; one relisted exactly
            // five days ago is not.
            if (diff > 5 * 86_400_000) { // 5 days
                return true;
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getTitle() {
        try {
            // title is read again and overwritten on every call, and set to null on failure.
            // ChatRoom keeps its own cached copy.
            title = fetchIfNeeded().getString("title");
        } catch (ParseException e) {
            Logger.log("Product", "getTitle()" + e.getMessage());
            title = null;
        }
        return title;
    }

    public UserProfile getSeller() {
        UserProfile val = null;
        try {
            val = (UserProfile)fetchIfNeeded().getParseUser("seller");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public String getDescription() {
        // The empty-string default survives only a failed fetch. A missing description comes back
        // as null from getString.
        String val = "";
        try {
            val = fetchIfNeeded().getString("description");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public float getPrice() {
        float val = 0f;
        try {
            // The stored price may be any number type; floatValue narrows it.
            val = fetchIfNeeded().getNumber("price").floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * A used value of 0 means New. Any other value or a failed fetch reads as Used.
     */
    public String getConditionName() {
        try {
            if (fetchIfNeeded().getInt("used") == 0)
                return ItemCondition.New.name();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ItemCondition.Used.name();
    }

    /**
     * A used value of 0 gives code 2 (New), anything else gives 1 (Used). The default of 1 also
     * covers a failed fetch.
     */
    public int getConditionCode() {
        int val = 1;
        try {
            val = fetchIfNeeded().getInt("used");

            val = (val == 0 ? 2 : 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public int getQuantity() {
        int val = 0;
        try {
            // A missing quantity or category reads as 0 through getInt, the same as a failed
            // fetch.
            val = fetchIfNeeded().getInt("quantity");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public int getCategory() {
        int val = 0;
        try {
            val = fetchIfNeeded().getInt("category");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public ParseFile getNewPhoto1() {
        ParseFile val = null;
        try {
            val = fetchIfNeeded().getParseFile("newPhoto1");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public ParseFile getNewPhoto2() {
        ParseFile val = null;
        try {
            val = fetchIfNeeded().getParseFile("newPhoto2");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public ParseFile getNewPhoto3() {
        ParseFile val = null;
        try {
            val = fetchIfNeeded().getParseFile("newPhoto3");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public ParseFile getNewPhoto4() {
        ParseFile val = null;
        try {
            val = fetchIfNeeded().getParseFile("newPhoto4");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public String getLocationName() {
        String val = "";

        try {
            // Picks the most specific non-empty place name in this order: locality, sublocality,
            // subAdminArea, adminArea, country. Example: no locality but a sublocality gives the
            // sublocality. If every column is empty, the last getString result is returned, and it
            // may be null.
            val = fetchIfNeeded().getString("locality");
            if (TextUtils.isEmpty(val))
                val = fetchIfNeeded().getString("sublocality");
            if (TextUtils.isEmpty(val))
                val = fetchIfNeeded().getString("subAdminArea");
            if (TextUtils.isEmpty(val))
                val = fetchIfNeeded().getString("adminArea");
            if (TextUtils.isEmpty(val))
                val = fetchIfNeeded().getString("country");
        } catch (ParseException e) {
            e.printStackTrace();
            // A failed fetch resets the result to empty, even after a partial read.
            val = "";
        }
        return val;
    }

    public boolean isFavorited() {
        try {
            // The fetched list replaces the cache on each call, so a later addFavorite or
            // removeFavorite works on the stored ids. Membership is checked against the current
            // user's object id.
            favoriteUserIds = fetchIfNeeded().getList("favoritors");
            if (favoriteUserIds != null) {
                return favoriteUserIds.contains(UserProfile.getCurrentUser().getObjectId());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.log("Product", e.getMessage());
        }

        return false;
    }

    public void saveFavorites() {
        // Only stages the column; a save call is still needed to persist it.
        put("favoritors", favoriteUserIds);
    }

    public List<String> loadFavorites() {
        try {
            favoriteUserIds = fetchIfNeeded().getList("favoritors");
        } catch (ParseException e) {
            e.printStackTrace();
            // A failed fetch keeps the previous cache, which may be null.
            Logger.log(getClassName(), e.getMessage());
        }
        return favoriteUserIds;
    }

    public String getFirstPhotoUrl() {
        try {
            // Returns the URL of the first non-null photo slot, in order 1 to 4. When no slot is
            // set or the fetch fails, it returns an empty string. Unlike getAllPhotoUrls, it does
            // not check whether the URL is empty.
            ParseFile photo = (ParseFile)fetchIfNeeded().get("newPhoto1");
            if (photo != null)
                return photo.getUrl();
            photo = (ParseFile)fetchIfNeeded().get("newPhoto2");
            if (photo != null)
                return photo.getUrl();
            photo = (ParseFile)fetchIfNeeded().get("newPhoto3");
            if (photo != null)
                return photo.getUrl();
            photo = (ParseFile)fetchIfNeeded().get("newPhoto4");
            if (photo != null)
                return photo.getUrl();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getAllPhotoUrls() {
        try {
            ParseFile photo1 = (ParseFile)fetchIfNeeded().get("newPhoto1");
            ParseFile photo2 = (ParseFile)fetchIfNeeded().get("newPhoto2");
            ParseFile photo3 = (ParseFile)fetchIfNeeded().get("newPhoto3");
            ParseFile photo4 = (ParseFile)fetchIfNeeded().get("newPhoto4");

            // Non-empty URLs are joined in slot order with &&& between them. Example: with only
            // photos 1 and 3 set, the result is url1&&&url3. The result is empty when no photo has
            // a URL and null when the fetch fails.
            StringBuffer sb = new StringBuffer();

            if (photo1!=null && !TextUtils.isEmpty(photo1.getUrl())) {
                sb.append(photo1.getUrl());
            }

            if (photo2!=null && !TextUtils.isEmpty(photo2.getUrl())) {
                if (sb.length()>0)
                    sb.append("&&&");
                sb.append(photo2.getUrl());
            }

            if (photo3!=null && !TextUtils.isEmpty(photo3.getUrl())) {
                if (sb.length()>0)
                    sb.append("&&&");
                sb.append(photo3.getUrl());
            }

            if (photo4!=null && !TextUtils.isEmpty(photo4.getUrl())) {
                if (sb.length()>0)
                    sb.append("&&&");
                sb.append(photo4.getUrl());
            }

            return new String(sb);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
