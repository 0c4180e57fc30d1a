/*
 * Lets a user request a password reset email. After onCreate inflates the layout and binds the
 * views, tapping send checks that the field is filled and holds a well-formed address, hides the
 * keyboard, shows the loading indicator and asks Parse to send the email in the background. The
 * callback hides the indicator again. It then either closes the screen on success or shows the
 * server's error text, so the user can retry.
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
import com.quabelix.util.EmailValidator;
import com.quabelix.util.ViewUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.wang.avi.AVLoadingIndicatorView;

public class ForgotPasswordActivity extends Activity {

	// ---------- input field -----------
	@InjectView(R.id.edt_email)
	EditText edtEmail;

	// ---------- widgets ------------
	@InjectView(R.id.btn_send)
	Button btnSend;
	@InjectView(R.id.progress_bar)
	AVLoadingIndicatorView progressBar;
	@InjectView(R.id.header)
	Header header;

	// ---------- send reset password email ------------
	@OnClick(R.id.btn_send)
	void sendResetPasswordEmail() {
		/**
		 * validate email field is empty
		 */
		boolean valid = ViewUtils.validateEditText(this, edtEmail, getResources().getString(R.string.msg_please_input_your_email));
		// validateEditText decides whether the field is empty and shows its own message, so
		// nothing else runs when it returns false.
		if (valid) {
			//----------- read email input ----------
			String emailInput = edtEmail.getText().toString();

			//------------- check email valid ------------
			if (EmailValidator.isValidEmail(emailInput) == false) {
				Toast.makeText(ForgotPasswordActivity.this, getResources().getText(R.string.msg_please_enter_valid_email), Toast.LENGTH_LONG).show();
				// Returning here leaves the progress bar hidden and no request sent.
				return;
			}

			//------------- hide keyboard ---------------
			hideKeyboard(edtEmail);

			//------------- show loading bar ------------
			progressBar.setVisibility(View.VISIBLE);

			/**
			 * send reset password email
			 */
			ParseUser.requestPasswordResetInBackground(emailInput, new RequestPasswordResetCallback() {
				@Override
				public void done(ParseException e) {
					// hide progress bar
					progressBar.setVisibility(View.GONE);

					// A null exception is how Parse reports that the reset email was requested.
					if (e == null) {
						// send email ok
						Toast.makeText(ForgotPasswordActivity.this, getResources().getText(R.string.msg_reset_ok), Toast.LENGTH_LONG).show();
						// Closing only on success keeps the typed address on screen after a
						// failure, ready for another attempt.
						finish();
					} else {
						// send email error
						Toast.makeText(ForgotPasswordActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	// ------------ hide keyboard -----------
	public void hideKeyboard (EditText editText) {
		// hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// ------------ override device back button ---------
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The right-slide animation reverses the left-slide that LoginActivity uses when it opens
		// this screen.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ----------- general setting --------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature must be requested before setContentView, and ButterKnife.inject must
		// come after it, because it looks up views in the inflated layout.
		setContentView(R.layout.activity_forgot_password);
		ButterKnife.inject(this);

		// -------------- initialize header --------------
		header.setMenuType(MenuType.BACK);
		// The header's BACK menu type and title are set only after injection, when the header
		// field is no longer null.
		header.setHeaderTitle(getResources().getString(R.string.reset_password));
	}
}
