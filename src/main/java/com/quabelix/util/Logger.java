package com.quabelix.util;

public class Logger {

    // Logging is disabled.
    public static void log(String key, String value) {
    }
}
