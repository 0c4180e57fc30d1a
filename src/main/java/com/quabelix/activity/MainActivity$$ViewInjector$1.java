package com.quabelix.activity;

import android.view.View;

/**
 * Forwards a click on the location settings button to openLocationServiceSettings.
 */
final class MainActivity$$ViewInjector$1 implements View.OnClickListener {
  MainActivity$$ViewInjector$1(MainActivity activity) {
    this.activity = activity;
  }
  private final MainActivity activity;
  @Override
  public void onClick(View p0) {
    activity.openLocationServiceSettings();
  }
}
