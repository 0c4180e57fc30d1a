/*
 * Parse user subclass that writes profile fields and reads them back, fetching the object from the
 * server first when its data is not loaded. Most getters catch ParseException and return null or
 * false, so callers cannot tell a missing value from a failed fetch. The fetches and the email
 * check are blocking network calls and belong off the main thread.
 */
package com.quabelix.model;

import android.text.TextUtils;

import com.quabelix.util.Logger;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("_User")
public class UserProfile extends ParseUser {

    public void setProfileImage(ParseFile parseFile) {
        put("newProfileImage", parseFile);
    }

    public void setPosition(ParseGeoPoint parseGeoPoint) {
        put("position", parseGeoPoint);
    }

    public void setName(String name) {
        put("name", name);
    }

    /**
     * Reads emailVerified from a fresh server query of this user's record rather than the local
     * copy, so each call is a network round trip. Returns false when the query fails or finds
     * nothing.
     */
    public boolean isEmailVerified() {
        try {
            ParseQuery<ParseUser> userParseQuery = getQuery();
            userParseQuery.whereEqualTo("objectId", getObjectId());
            UserProfile profile = (UserProfile) userParseQuery.getFirst();
            if (profile != null) {
                return profile.getBoolean("emailVerified");
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.log("User", e.getMessage());
        }
        return false;
    }

    /**
     * Falls back to the username when name is null or empty. If that fetch also fails, the null or
     * empty name is returned.
     */
    public String getDisplayName() {
        String name = getName();
        if (TextUtils.isEmpty(name)) {
            try {
                name = fetchIfNeeded().getUsername();
            } catch (ParseException e) {
                e.printStackTrace();
                Logger.log("Error", e.getMessage());
            }
        }
        return name;
    }

    public void setProfileEmail(String str) {
        put("profileEmail", str);
    }

    /**
     * Prefers the account email and uses profileEmail only when the account email is null or
     * empty. Unlike the other getters it does not fetch first, so it sees only data that is
     * already loaded.
     */
    public String getEmailAddress() {
        String emailAddress = getEmail();
        if (TextUtils.isEmpty(emailAddress)) {
            emailAddress = getString("profileEmail");
        }
        return emailAddress;
    }

    public void setFbId(String str) {
        put("fbId", str);
    }

    public String getName() {
        String string = null;
        try {
            string = fetchIfNeeded().getString("name");
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.log("Error", e.getMessage());
        }
        return string;
    }

    public String getProfileEmail() {
        String email = null;
        try {
            email =  fetchIfNeeded().getString("profileEmail");
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.log("Error", e.getMessage());
        }
        return email;
    }

    public String getFbId() {
        String fbId = null;
        try {
            fbId = fetchIfNeeded().getString("fbId");
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.log("Error", e.getMessage());
        }
        return fbId;
    }

    /**
     * Tries three sources in order and keeps the first that is not empty: the URL of the uploaded
     * newProfileImage file, then the profileImageURL string, then a Graph picture URL built from
     * fbId. Each step catches its own fetch failure, so the next source is still tried; the result
     * is null when all three are empty.
     */
    public String getProfileImageUrl() {
        String avatarUrl = null;
        try {
            ParseFile photo = fetchIfNeeded().getParseFile("newProfileImage");
            if (photo != null) {
                avatarUrl = photo.getUrl();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(avatarUrl)) {
            try {
                avatarUrl = fetchIfNeeded().getString("profileImageURL");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(avatarUrl)) {
            try {
                String id = fetchIfNeeded().getString("fbId");
                if (!TextUtils.isEmpty(id)) {
                    avatarUrl = String.format("https://graph.facebook.com/%s/picture?type=normal", id);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return avatarUrl;
    }

    /**
     * True only when userType is exactly 1. A missing userType reads as 0 and gives false, and a
     * failed fetch also gives false.
     */
    public boolean isRegularUser() {
        boolean isUser = true;
        try {
            isUser = fetchIfNeeded().getInt("userType") == 1;
        } catch (ParseException e) {
            isUser = false;
            e.printStackTrace();
        }
        return isUser;
    }

    public ParseGeoPoint getPosition() {
        ParseGeoPoint parseGeoPoint = null;
        try {
            parseGeoPoint = fetchIfNeeded().getParseGeoPoint("position");
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.log("User", e.getMessage());
        }
        return parseGeoPoint;
    }
}
