/*
 * Signs users in either with Facebook through Parse or with a username and password, and links out
 * to the reset-password and account-creation screens. On any successful sign-in, the current Parse
 * installation is tagged with the user and saved eventually. Facebook sign-ins then fetch the
 * Facebook profile in a background loading task and copy the name, email and id onto the
 * UserProfile before the activity returns RESULT_OK. Password sign-ins return RESULT_OK only when
 * the email is verified. The Facebook flow depends on onActivityResult passing results on to
 * ParseFacebookUtils.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Logger;
import com.quabelix.util.ViewUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class LoginActivity extends Activity {

	// ---------- login using social network ---------------
	@InjectView(R.id.iv_g_plus)
	ImageView ivGPlus;

	/**
	 * Bound to the Google+ icon; tapping it does nothing.
	 */
	@OnClick(R.id.iv_g_plus)
	void signInGplus() {
		// ------------- Google+ sign-in is not implemented --------------
	}


	// ---------- login using Facebook ---------------
	@InjectView(R.id.iv_fb)
	ImageView ivFacebook;

	@OnClick(R.id.iv_fb)
	void signInFacebook() {
		// Only the email read permission is requested, and the callback receives either a user or
		// an error.
		ParseFacebookUtils.logInWithReadPermissionsInBackground(LoginActivity.this, Arrays.asList("email"), new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				// No user with an error shows the error text; no user and no error is treated as a
				// cancelled login, which is only logged.
				if (user == null && err != null) {
					Toast.makeText(LoginActivity.this, err.getMessage(), Toast.LENGTH_LONG).show();
				} else if (user == null) {
					Logger.log("MyApp", "Uh oh. The user cancelled the Facebook login.");
				} else if (user.isNew()) {
					Logger.log("MyApp", "User signed up and logged in through Facebook!");

					// save installation
					ParseInstallation.getCurrentInstallation().put("user", user);
					// saveEventually queues the save, so the installation is stored later if it
					// cannot be sent now.
					ParseInstallation.getCurrentInstallation().saveEventually();

					// save user name & email
					saveUserInfo((UserProfile) user, true);
				} else {
					Logger.log("MyApp", "User logged in through Facebook!");

					// save installation
					ParseInstallation.getCurrentInstallation().put("user", user);
					ParseInstallation.getCurrentInstallation().saveEventually();

					// set user permission
					ParseACL userACL = new ParseACL(user);
					userACL.setPublicReadAccess(true);
					userACL.setPublicWriteAccess(true);

					// save user name & email
					saveUserInfo((UserProfile) user, false);
				}
			}
		});
	}

	// save user facebook's profile information
	final void saveUserInfo(final UserProfile user, boolean isNewUser) {

		// login completed but not save info to user's profile
		LoadingTask loadingTask = new LoadingTask(this, getResources().getString(R.string.saving_user_info)) {
			@Override
			protected Void runInBackground(Void... voids) {
				// The request runs with executeAndWait on the task's background thread, so that
				// thread blocks until the Graph response arrives.
				GraphRequest request = GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								// A null object means the Graph call returned no profile, and then
								// nothing is saved.
								if (object != null) {
									try {
										// getString throws JSONException when id or name is
										// absent, which skips every assignment and the save. Email
										// uses optString, so a missing email yields an empty
										// string and is simply skipped.
										String fb_id = object.getString("id");
										String user_name = object.getString("name");

										if (!TextUtils.isEmpty(user_name)) {
											user.setName(user_name);
										}
										// Missing when the user declined the email permission.
										String user_email = object.optString("email");
										if (!TextUtils.isEmpty(user_email)) {
											user.setProfileEmail(user_email);
										}
										if (!TextUtils.isEmpty(fb_id)) {
											user.setFbId(fb_id);
										}
										// userType 1 is written for every Facebook sign-in, new or
										// returning.
										user.put("userType", 1);

										// save to database
										try {
											// save blocks, which runs on the background thread
											// here; a failure is only logged, and the screen still
											// closes.
											user.save();
										} catch (ParseException e) {
											e.printStackTrace();
											Logger.log("Save exception", e.getMessage());
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Logger.log("JSONException", e.getMessage());
									}
								}
							}
						});
				Bundle parameters = new Bundle();
				// Limits the requested profile fields to the three read in the callback.
				parameters.putString("fields", "id,name,email");
				request.setParameters(parameters);
				request.executeAndWait();
				return super.runInBackground(voids);
			}

			@Override
			protected void onPostExecuteSafe(Void aVoid) {
				super.onPostExecuteSafe(aVoid);
				// RESULT_OK tells the launching screen that sign-in finished, whether or not the
				// profile save succeeded.
				setResult(RESULT_OK);
				finish();
			}
		};
		loadingTask.execute();
	}


	// ---------- login using username & password -----------
	@InjectView(R.id.edt_username)
	EditText edtUsername;

	@InjectView(R.id.edt_password)
	EditText edtPassword;

	@InjectView(R.id.btn_sign_in)
	Button btnSignIn;

	@OnClick(R.id.btn_sign_in)
	void signIn() {
		/**
		 * validate user name is empty
		 */
		boolean valid = ViewUtils.validateEditText(this, edtUsername, getResources().getString(R.string.msg_please_enter_username));
		// Each check returns early after validateEditText has shown its own message, so the
		// password is checked only once the username is filled.
		if (!valid) {
			return;
		}

		/**
		 * validate password is empty
		 */
		valid = ViewUtils.validateEditText(this, edtPassword, getResources().getString(R.string.msg_please_enter_password));
		if (!valid) {
			return;
		}

		// The username is trimmed, so surrounding spaces do not change the login name; the
		// password is used exactly as typed.
		String userNameInput = edtUsername.getText().toString().trim();
		String passwordInput = edtPassword.getText().toString();

		//------------- login user ----------------
		final UserProfile user = new UserProfile();
		user.setUsername(userNameInput);
		user.setPassword(passwordInput);

		/**
		 * login user
		 */
		UserProfile.logInInBackground(userNameInput, passwordInput, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				// A non-null user means the credentials were accepted; e is read only in the else
				// branch.
				if (user != null) {
					// save installation
					ParseInstallation.getCurrentInstallation().put("user", user);
					ParseInstallation.getCurrentInstallation().saveEventually();

					// user has logged in
					if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
						// set user permission
						ParseACL userACL = new ParseACL(ParseUser.getCurrentUser());
						userACL.setPublicReadAccess(true);
						userACL.setPublicWriteAccess(true);
						// Only a verified email closes the screen with RESULT_OK. An unverified
						// user is still Parse's current user but stays on this screen with a
						// prompt to verify.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.msg_please_verify_email), Toast.LENGTH_LONG).show();
					}
				} else {
					// login fail
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// ------------ forgot password ------------
	@InjectView(R.id.tv_forgot_password)
	TextView tvForgotPassword;

	@OnClick(R.id.tv_forgot_password)
	void forgotPassword() {
		// Opens with a left-slide animation, which ForgotPasswordActivity reverses with its
		// right-slide on back.
		startActivity(new Intent(this, ForgotPasswordActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// ------------ open SignUpActivity --------------
	@InjectView(R.id.tv_im_new)
	TextView tvImNew;

	@OnClick(R.id.tv_im_new)
	void openSignUpPage() {
		// Uses the same left-slide transition as the forgot-password link.
		Intent iCreateAccountActivity = new Intent(LoginActivity.this, CreateAccountActivity.class);
		startActivity(iCreateAccountActivity);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	// ---------- facebook callback -----------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on lets the Facebook login started in signInFacebook complete and
		// reach its LogInCallback.
		ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
	}

	// ------------ override device back button ---------
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The right-slide animation replaces the default transition as this screen closes.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ----------- general setting ------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView comes after requestWindowFeature and must come before ButterKnife.inject,
		// which looks up the views in this layout.
		setContentView(R.layout.activity_login);
		// ----------- instantiate views ------------
		ButterKnife.inject(this);
	}
}
