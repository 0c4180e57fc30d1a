/*
 * Binds the search screen's layout views to the fields of a SearchActivity, wires three click
 * handlers and can later clear those fields. inject looks up each id in the source through the
 * ButterKnife Finder, casts the result to the field's type and stores it on the target. For the
 * submit button, the select-all text and the reset text it also installs a listener that calls the
 * matching target method. reset sets the same nineteen fields back to null, so it mirrors inject
 * field for field and is meant to follow it.
 */
package com.quabelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;
import com.quabelix.view.CategoryView;
import com.quabelix.view.Header;

public class SearchActivity$$ViewInjector {
  /**
   * Every lookup is required: findRequiredView uses the quoted description in the error it reports
   * when the id is absent from source, and a widget of another class fails at the cast. The layout
   * must therefore contain each id listed here with the matching widget type.
   */
  public static void inject(Finder finder, final com.quabelix.activity.SearchActivity target, Object source) {
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.priceField = (EditText) finder.findRequiredView(source, R.id.edt_price, "field 'edtPrice'");
    target.favoriteCheckBox = (CheckBox) finder.findRequiredView(source, R.id.cb_favorite, "field 'cbFavorite'");
    target.keywordField = (EditText) finder.findRequiredView(source, R.id.edt_keyword, "field 'edtKeyword'");
    target.zipCodeField = (EditText) finder.findRequiredView(source, R.id.edt_zip_code, "field 'edtZipCode'");
    View view;
    // One local view variable is reused for the three clickable widgets, so a single lookup serves
    // both the field and its listener; the listener captures the final target and calls
    // submitSearch on every tap, ignoring the clicked view.
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submit'");
    target.submitButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.submitSearch();
        }
      });
    target.categoryView = (CategoryView) finder.findRequiredView(source, R.id.category_view, "field 'categoryView'");
    // Same pattern: a tap on the select-all text runs target.selectAllCategories.
    view = finder.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'selectAllCategories'");
    target.selectAllView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.selectAllCategories();
        }
      });
    // A tap on the reset text runs target.resetCategories.
    view = finder.findRequiredView(source, R.id.tv_reset, "field 'tvReset' and method 'resetCategories'");
    target.resetView = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.resetCategories();
        }
      });
    // The radio groups and their buttons are only stored here; their checked-state handling lives
    // in the activity.
    target.conditionGroup = (RadioGroup) finder.findRequiredView(source, R.id.rg_condition, "field 'rgCondition'");
    target.newButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_new, "field 'rbtnNew'");
    target.usedButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_used, "field 'rbtnUsed'");
    target.bothButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_both, "field 'rbtnBoth'");
    target.rangeGroup = (RadioGroup) finder.findRequiredView(source, R.id.rg_range, "field 'rgRange'");
    target.townButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_town, "field 'rbtnTown'");
    target.cityButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_city, "field 'rbtnCity'");
    target.stateButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_state, "field 'rbtnState'");
    target.countryButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_country, "field 'rbtnCountry'");
    target.worldButton = (RadioButton) finder.findRequiredView(source, R.id.rbtn_world, "field 'rbtnWorld'");
  }

  /**
   * Nulls every field that inject set, dropping the activity's references to its views; any later
   * use of these fields would meet null.
   */
  public static void reset(com.quabelix.activity.SearchActivity target) {
    target.header = null;
    target.priceField = null;
    target.favoriteCheckBox = null;
    target.keywordField = null;
    target.zipCodeField = null;
    target.submitButton = null;
    target.categoryView = null;
    target.selectAllView = null;
    target.resetView = null;
    target.conditionGroup = null;
    target.newButton = null;
    target.usedButton = null;
    target.bothButton = null;
    target.rangeGroup = null;
    target.townButton = null;
    target.cityButton = null;
    target.stateButton = null;
    target.countryButton = null;
    target.worldButton = null;
  }
}
