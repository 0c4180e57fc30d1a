/*
 * Names the app's sections; MainActivity2 keeps one fragment stack per value.
 */
package com.quabelix.activity;

public enum Section {
    LISTING, SELL, MESSAGES, PROFILE, ACTIVITY, ABOUT, LOG_OUT
}
