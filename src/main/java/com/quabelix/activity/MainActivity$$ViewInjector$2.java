package com.quabelix.activity;

import android.view.View;

/**
 * Forwards a click on the floating add button to openAddProductPage.
 */
final class MainActivity$$ViewInjector$2 implements View.OnClickListener {
  MainActivity$$ViewInjector$2(MainActivity activity) {
    this.activity = activity;
  }
  private final MainActivity activity;
  @Override
  public void onClick(View p0) {
    activity.openAddProductPage();
  }
}
