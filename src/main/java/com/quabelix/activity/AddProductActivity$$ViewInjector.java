/*
 * Binds the add-product layout's views into an AddProductActivity and later releases them. inject
 * looks up each view by resource id through the finder from the given source, casts it to the
 * field's type and assigns it. The four photo slots and the add button also get click listeners
 * that call the activity's getPhoto1 to getPhoto4 and postProduct. reset nulls all twelve fields
 * that inject assigns, so the activity stops referring to the views. The two methods work as a
 * pair, and nothing else in this class holds state between calls.
 */
package com.quabelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.quabelix.view.ImageViewWithImageInfo;

public class AddProductActivity$$ViewInjector {
  /**
   * target is final because the anonymous click listeners below capture it and call back into it
   * on every click. Each description string names the field, and the method where there is one,
   * for the lookup of that id.
   */
  public static void inject(ButterKnife.Finder finder, final AddProductActivity target, Object source) {
    target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
    View view;
    // Assigning inside the cast keeps the found View in the local view, so its click listener is
    // set without a second lookup; the same pattern repeats for each clickable view.
    target.photo1 = (ImageViewWithImageInfo) (view = finder.findRequiredView(source, R.id.iv_photo_1, "field 'ivPhoto1' and method 'getPhoto1'"));
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.getPhoto1();
        }
      });
    target.photo2 = (ImageViewWithImageInfo) (view = finder.findRequiredView(source, R.id.iv_photo_2, "field 'ivPhoto2' and method 'getPhoto2'"));
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.getPhoto2();
        }
      });
    target.photo3 = (ImageViewWithImageInfo) (view = finder.findRequiredView(source, R.id.iv_photo_3, "field 'ivPhoto3' and method 'getPhoto3'"));
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.getPhoto3();
        }
      });
    target.photo4 = (ImageViewWithImageInfo) (view = finder.findRequiredView(source, R.id.iv_photo_4, "field 'ivPhoto4' and method 'getPhoto4'"));
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.getPhoto4();
        }
      });
    target.edtProductTitle = (EditText) finder.findRequiredView(source, R.id.edt_title, "field 'edtProductTitle'");
    target.edtProductDescription = (EditText) finder.findRequiredView(source, R.id.edt_description, "field 'edtProductDescription'");
    target.spnCategory = (Spinner) finder.findRequiredView(source, R.id.spn_category, "field 'spnCategory'");
    target.edtPrice = (EditText) finder.findRequiredView(source, R.id.edt_price, "field 'edtPrice'");
    target.spnStatus = (Spinner) finder.findRequiredView(source, R.id.spn_status, "field 'spnStatus'");
    target.edtQuantity = (EditText) finder.findRequiredView(source, R.id.edt_quantity, "field 'edtQuantity'");
    // The add button is both stored and wired, so one tap calls postProduct, which validates the
    // form and posts the product.
    target.btnAddProduct = (Button) (view = finder.findRequiredView(source, R.id.btn_add_product, "field 'btnAddProduct' and method 'postProduct'"));
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.postProduct();
        }
      });
  }

  /**
   * Clears exactly the fields that inject set, in the same order; the click listeners stay on the
   * views themselves.
   */
  public static void reset(AddProductActivity target) {
    target.header = null;
    target.photo1 = null;
    target.photo2 = null;
    target.photo3 = null;
    target.photo4 = null;
    target.edtProductTitle = null;
    target.edtProductDescription = null;
    target.spnCategory = null;
    target.edtPrice = null;
    target.spnStatus = null;
    target.edtQuantity = null;
    target.btnAddProduct = null;
  }
}
