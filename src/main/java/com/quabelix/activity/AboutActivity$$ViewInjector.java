/*
 * Binds each annotated view in the about screen's layout to its field on the activity, and wires
 * click listeners that forward to the matching activity method. inject looks views up through the
 * finder in the given source, so it must run after the content view is set. reset clears the same
 * eight fields.
 */
package com.quabelix.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quabelix.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.quabelix.activity.AboutActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the text names
    // the field (and any method) for that failure message.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = (com.quabelix.view.Header) view;
    view = finder.findRequiredView(source, R.id.tv_facebook, "field 'tvFacebook' and method 'openFacebook'");
    target.facebook = (TextView) view;
    // Each tap forwards to the target's own handler, so the click logic lives in the activity, not
    // here.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.openFacebook();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_twitter, "field 'tvTwitter' and method 'openTwitter'");
    target.twitter = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.openTwitter();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_gplus, "field 'tvGplus' and method 'openGplus'");
    target.gplus = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.openGplus();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_website, "field 'tvWebsite' and method 'openWebsite'");
    target.website = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.openWebsite();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_support, "field 'tvSupport' and method 'sendSupportEmail'");
    target.support = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.sendSupportEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_general_info, "field 'tvGeneralInfo' and method 'sendGeneralInfoEmail'");
    target.generalInfo = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.sendGeneralInfoEmail();
        }
      });
    // The version label gets no listener; it is only filled with text in onCreate.
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.version = (TextView) view;
  }

  /**
   * Drops every view reference set by inject so the activity no longer holds its views.
   */
  public static void reset(com.quabelix.activity.AboutActivity target) {
    target.header = null;
    target.facebook = null;
    target.twitter = null;
    target.gplus = null;
    target.website = null;
    target.support = null;
    target.generalInfo = null;
    target.version = null;
  }
}
