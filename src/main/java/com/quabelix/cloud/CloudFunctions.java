/*
 * Runs Parse Cloud Code functions in the background and handles each result in a callback.
 * Failures go only to Logger, whose log method has an empty body. A successful resetBadgeByUser
 * also sets the launcher badge count to zero.
 */
package com.quabelix.cloud;

import android.content.Context;

import com.quabelix.util.Logger;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CloudFunctions {
    public static void resetBadgeByUser(final Context context, Map<String, String> map) {
        ParseCloud.callFunctionInBackground("resetBadgeByUser", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e != null) {
                    Logger.log("Error", e.getMessage());
                } else {
                    Logger.log("OK Reset Done!", o.toString());
                    // The badge is cleared only on success, so a failed reset call leaves the
                    // launcher count unchanged.
                    ShortcutBadger.applyCount(context, 0);
                }
            }
        });
    }

    /**
     * Calls any named cloud function with string parameters; the result is only logged.
     */
    public static void callFunction(String functionName, Map<String, String> map) {
        ParseCloud.callFunctionInBackground(functionName, map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e != null) {
                    Logger.log("Error", e.getMessage());
                } else {
                    Logger.log("OK Pushed!", o.toString());
                }
            }
        });
    }
}
