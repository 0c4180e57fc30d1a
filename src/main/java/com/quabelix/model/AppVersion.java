/*
 * Parse subclass mapped to the Version class that exposes a query and the stored Android version
 * code; a missing field reads as 0.
 */
package com.quabelix.model;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Version")
public class AppVersion extends ParseBaseObject {

    public static ParseQuery<AppVersion> getVersionQuery() {
        return ParseQuery.getQuery(AppVersion.class);
    }

    public int getAndroidVersionCode() {
        return getInt("androidVersionCode");
    }

}
