/*
 * Static holder for one shared Context; it stays null until some code assigns it.
 */
package com.quabelix.util;

import android.content.Context;

public class AppContext {

    public static Context context;
}
