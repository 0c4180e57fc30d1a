/*
 * Binds the views of the edit-product layout to the fields of an EditProductActivity and wires the
 * four photo slots and the save button to its handler methods. reset later nulls the same fields.
 * inject has to run after the activity's content view is set, because every lookup goes through
 * the finder against source.
 */
package com.quabelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;
import com.quabelix.view.Header;
import com.quabelix.view.ImageViewWithImageInfo;
import com.wang.avi.AVLoadingIndicatorView;

public class EditProductActivity$$ViewInjector {
    /**
     * Each lookup is required. The third argument names the field, and the method where one is
     * bound, to describe a view that cannot be found. Each cast assumes the layout declares that
     * id with the matching view type; otherwise a ClassCastException is thrown.
     */
    public static void inject(Finder finder, final EditProductActivity target, Object source) {
        target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
        // One local is reused for every view that needs both a field and a click listener, since
        // the listener is attached after the cast assignment.
        View view;
        view = finder.findRequiredView(source, R.id.iv_photo_1, "field 'ivPhoto1' and method 'getPhoto1'");
        target.photo1 = (ImageViewWithImageInfo) view;
        // A click on photo slot 1 calls getPhoto1, which opens the camera-or-gallery dialog for
        // slot 1. Slots 2 to 4 repeat this pattern with their own methods.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.getPhoto1();
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_photo_2, "field 'ivPhoto2' and method 'getPhoto2'");
        target.photo2 = (ImageViewWithImageInfo) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.getPhoto2();
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_photo_3, "field 'ivPhoto3' and method 'getPhoto3'");
        target.photo3 = (ImageViewWithImageInfo) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.getPhoto3();
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_photo_4, "field 'ivPhoto4' and method 'getPhoto4'");
        target.photo4 = (ImageViewWithImageInfo) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.getPhoto4();
                    }
                });
        target.productTitle = (EditText) finder.findRequiredView(source, R.id.edt_title, "field 'edtProductTitle'");
        target.productDescription = (EditText) finder.findRequiredView(source, R.id.edt_description, "field 'edtProductDescription'");
        target.categorySpinner = (Spinner) finder.findRequiredView(source, R.id.spn_category, "field 'spnCategory'");
        target.productPrice = (EditText) finder.findRequiredView(source, R.id.edt_price, "field 'edtPrice'");
        target.statusSpinner = (Spinner) finder.findRequiredView(source, R.id.spn_status, "field 'spnStatus'");
        target.productQuantity = (EditText) finder.findRequiredView(source, R.id.edt_quantity, "field 'edtQuantity'");
        // The button's click runs postProduct, which validates the form and saves the product.
        view = finder.findRequiredView(source, R.id.btn_add_product, "field 'btnAddProduct' and method 'postProduct'");
        target.addProductButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.postProduct();
                    }
                });
        target.detailsScroll = (ScrollView) finder.findRequiredView(source, R.id.scrv_details, "field 'scrvDetails'");
        target.progressBar = (AVLoadingIndicatorView) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    }

    /**
     * Nulls all fourteen fields that inject sets. The click listeners are not removed and stay
     * attached to the views themselves.
     */
    public static void reset(EditProductActivity target) {
        target.header = null;
        target.photo1 = null;
        target.photo2 = null;
        target.photo3 = null;
        target.photo4 = null;
        target.productTitle = null;
        target.productDescription = null;
        target.categorySpinner = null;
        target.productPrice = null;
        target.statusSpinner = null;
        target.productQuantity = null;
        target.addProductButton = null;
        target.detailsScroll = null;
        target.progressBar = null;
    }
}
