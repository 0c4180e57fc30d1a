package com.quabelix.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {
    /**
     * This method checks if a given string is a valid email address
     *
     * @param email
     *            The email address
     * @return True/False
     */
    public static final boolean isValidEmail(CharSequence email) {
        // Screens out null before the regex, whose matcher would throw on null.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
