/*
 * Signs up a new account from a username, email and password. signUp checks the inputs in order
 * and stops at the first failure, then builds a UserProfile and signs it up in the background
 * while a spinner shows. On success it links the device installation to the user, sets userType to
 * 0, asks the user to verify their email and closes. On failure it hides the spinner and shows the
 * server message, leaving the form filled in for another try.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.model.UserProfile;
import com.quabelix.util.EmailValidator;
import com.quabelix.util.ViewUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SignUpCallback;
import com.wang.avi.AVLoadingIndicatorView;

public class CreateAccountActivity extends Activity {

    @InjectView(R.id.header)
    Header header;

    @InjectView(R.id.edt_username)
    EditText usernameEdit;

    @InjectView(R.id.edt_email)
    EditText emailEdit;

    @InjectView(R.id.edt_password)
    EditText passwordEdit;

    @InjectView(R.id.btn_sign_up)
    Button signUpButton;

    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;

    @OnClick(R.id.btn_sign_up)
    void signUp() {
        // Each check returns early, so at most one message shows per tap: a blank username is
        // reported before the email is looked at.
        if (!ViewUtils.validateEditText(this, usernameEdit,
                getResources().getString(R.string.msg_please_enter_username))) {
            return;
        }

        if (!ViewUtils.validateEditText(this, emailEdit,
                getResources().getString(R.string.msg_please_enter_email))) {
            return;
        }
        // The email is taken as typed, while the username below is trimmed.
        final String email = emailEdit.getText().toString();
        if (!EmailValidator.isValidEmail(email)) {
            Toast.makeText(CreateAccountActivity.this,
                    getResources().getText(R.string.msg_please_enter_valid_email),
                    Toast.LENGTH_LONG).show();
            return;
        } else if (!ViewUtils.validateEditText(this, passwordEdit,
                getResources().getString(R.string.msg_please_enter_password))) {
            return;
        }

        final String usernameStr = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        final UserProfile user = new UserProfile();
        user.setUsername(usernameStr);
        user.setPassword(password);
        user.setEmail(email);
        hideKeyboard(emailEdit);
        progressBar.setVisibility(View.VISIBLE);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The installation and the userType field are saved with saveEventually, so
                    // the activity finishes without waiting for either save.
                    ParseInstallation.getCurrentInstallation().put("user", user);
                    ParseInstallation.getCurrentInstallation().saveEventually();

                    user.put("userType", 0);
                    user.saveEventually();

                    Toast.makeText(CreateAccountActivity.this,
                            getResources().getString(R.string.msg_please_verify_email),
                            Toast.LENGTH_LONG).show();

                    finish();

                } else {
                    // The spinner is hidden only here, because the success path finishes the
                    // activity.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CreateAccountActivity.this, e.getMessage(), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and injection needs the content
        // view, so these three calls keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_account);
        ButterKnife.inject(this);

        header.setMenuType(MenuType.BACK);
        header.setHeaderTitle(getResources().getString(R.string.sign_up));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the push-right animation pair to the closing transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
