/*
 * Lives in com.parse so it can call the SDK's package-private methods; each helper is a one-line
 * pass-through.
 */
package com.parse;

/** Reaches the Parse SDK's package-private parts that tests stand in for. */
public final class ParseTestAccess {
    /** Drops Parse's static state, which Robolectric keeps between test methods. */
    public static void destroy() {
        Parse.destroy();
    }

    /** Sets the device token as the push service does once the device registers. */
    public static void setDeviceToken(ParseInstallation installation, String token) {
        installation.setDeviceToken(token);
    }
}
