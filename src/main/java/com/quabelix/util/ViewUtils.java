/*
 * Small view helpers that set a view's layout size and check required text fields and spinners,
 * showing a long toast with the given warning when a check fails.
 */
package com.quabelix.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class ViewUtils {
    public static void setViewSize(View view, int width, int height) {
        // Changes the existing layout params in place without calling requestLayout, so the new
        // size applies at the next layout pass. It throws if the view has no layout params yet.
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    public static boolean validateEditText(Context context, EditText editText, String warningMessage) {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(context, warningMessage, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    public static boolean validateSpinner(Context context, Spinner spinner, String warningMessage) {
        // Position 0 counts as the unselected placeholder, as does -1 when nothing is selected.
        if (spinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(context, warningMessage, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }
}
