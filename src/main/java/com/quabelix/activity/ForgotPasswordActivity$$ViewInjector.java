/*
 * Binds the reset-password screen's views to the activity's fields and routes taps on the send
 * button to the activity's send method. reset clears those same four fields, so the activity holds
 * no view references after unbinding.
 */
package com.quabelix.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;

public class ForgotPasswordActivity$$ViewInjector {
  public static void inject(Finder finder, final com.quabelix.activity.ForgotPasswordActivity target, Object source) {
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field, so the layout and the fields must stay in step.
    target.edtEmail = (android.widget.EditText) finder.findRequiredView(source, R.id.edt_email, "field 'edtEmail'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendResetPasswordEmail'");
    target.btnSend = (android.widget.Button) view;
    // The listener captures target as final, so every click reaches the activity instance injected
    // here.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.sendResetPasswordEmail();
      }
    });
    target.progressBar = (com.wang.avi.AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.header = (com.quabelix.view.Header) finder.findRequiredView(source, R.id.header, "field 'header'");
  }

  public static void reset(com.quabelix.activity.ForgotPasswordActivity target) {
    target.edtEmail = null;
    target.btnSend = null;
    target.progressBar = null;
    target.header = null;
  }
}
