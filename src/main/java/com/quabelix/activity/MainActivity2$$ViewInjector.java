/*
 * Each lookup goes through the finder, whose quoted text names the field in the error raised when
 * the id is missing from source; reset puts both fields back to null.
 */
package com.quabelix.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quabelix.R;
import com.quabelix.view.CircleProgressBar;
import com.quabelix.view.Header;

/**
 * Binds the header and progress bar of MainActivity2 from its layout; reset clears both fields.
 */
public class MainActivity2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity2 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    // The cast fails at run time if the view with the header id is not a Header.
    target.header = (Header) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (CircleProgressBar) view;
  }

  public static void reset(MainActivity2 target) {
    target.header = null;
    target.progressBar = null;
  }
}
