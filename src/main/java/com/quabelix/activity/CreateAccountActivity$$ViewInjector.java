/*
 * Binds CreateAccountActivity's header, three input fields, sign-up button and spinner by id, and
 * makes the button call signUp; reset nulls those same fields. Every lookup is required, so inject
 * must run after the layout is set.
 */
package com.quabelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.wang.avi.AVLoadingIndicatorView;

public class CreateAccountActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CreateAccountActivity target, Object source) {
    View view;
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.usernameEdit = (EditText) finder.findRequiredView(source, R.id.edt_username, "field 'edtUsername'");
    target.emailEdit = (EditText) finder.findRequiredView(source, R.id.edt_email, "field 'edtEmail'");
    target.passwordEdit = (EditText) finder.findRequiredView(source, R.id.edt_password, "field 'edtPassword'");
    // One lookup supplies both the button field and its click listener, and the listener reaches
    // the activity through the final target.
    view = finder.findRequiredView(source, R.id.btn_sign_up, "field 'btnSignUp' and method 'signUp'");
    target.signUpButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.signUp();
        }
      });
    target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
  }

  /**
   * Only the fields are cleared; the button keeps its listener.
   */
  public static void reset(CreateAccountActivity target) {
    target.header = null;
    target.usernameEdit = null;
    target.emailEdit = null;
    target.passwordEdit = null;
    target.signUpButton = null;
    target.progressBar = null;
  }
}
