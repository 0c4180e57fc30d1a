/*
 * Binds the login screen's views to the activity's fields and routes each clickable view to its
 * handler: the Google+ and Facebook icons, the sign-in button, the forgot-password link and the
 * new-account link. Only the two text fields get no listener. reset clears all seven fields, so
 * the activity keeps no view references once unbound.
 */
package com.quabelix.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;

public class LoginActivity$$ViewInjector {
  public static void inject(Finder finder, final com.quabelix.activity.LoginActivity target, Object source) {
    // A single local variable is reused for every lookup that needs both a field cast and a click
    // listener.
    View view;
    // findRequiredView fails when the id is absent from the layout, and its message names both the
    // field and the handler method.
    view = finder.findRequiredView(source, R.id.iv_g_plus, "field 'ivGPlus' and method 'signInGplus'");
    target.ivGPlus = (android.widget.ImageView) view;
    // Each anonymous listener calls through the final target, so the handler runs on the injected
    // activity.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.signInGplus();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_fb, "field 'ivFacebook' and method 'signInFacebook'");
    target.ivFacebook = (android.widget.ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.signInFacebook();
      }
    });
    // The username and password fields are only cast and stored; signIn reads their text when the
    // button is tapped.
    target.edtUsername = (android.widget.EditText) finder.findRequiredView(source, R.id.edt_username, "field 'edtUsername'");
    target.edtPassword = (android.widget.EditText) finder.findRequiredView(source, R.id.edt_password, "field 'edtPassword'");
    view = finder.findRequiredView(source, R.id.btn_sign_in, "field 'btnSignIn' and method 'signIn'");
    target.btnSignIn = (android.widget.Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.signIn();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forgot_password, "field 'tvForgotPassword' and method 'forgotPassword'");
    target.tvForgotPassword = (android.widget.TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.forgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_im_new, "field 'tvImNew' and method 'openSignUpPage'");
    target.tvImNew = (android.widget.TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.openSignUpPage();
      }
    });
  }

  /**
   * Nulls every field set in inject, including the two without listeners.
   */
  public static void reset(com.quabelix.activity.LoginActivity target) {
    target.ivGPlus = null;
    target.ivFacebook = null;
    target.edtUsername = null;
    target.edtPassword = null;
    target.btnSignIn = null;
    target.tvForgotPassword = null;
    target.tvImNew = null;
  }
}
