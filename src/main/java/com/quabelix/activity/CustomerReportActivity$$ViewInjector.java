/*
 * Binds each view field of the report activity to the layout view with the matching id, and routes
 * clicks on the submit button to the activity's submit handler. inject has to run after the
 * activity's layout is set, because every lookup is a required one and the views must already
 * exist. reset later drops the same eight view references.
 */
package com.quabelix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.quabelix.R;
import com.quabelix.view.Header;

public class CustomerReportActivity$$ViewInjector {
    public static void inject(Finder finder, final CustomerReportActivity target, Object source) {
        target.header = (Header) finder.findRequiredView(source, R.id.header, "field 'header'");
        target.productImage = (ImageView) finder.findRequiredView(source, R.id.iv_product_image, "field 'ivProductPhoto'");
        target.productName = (TextView) finder.findRequiredView(source, R.id.tv_product_name, "field 'tvProductName'");
        target.productDescription = (TextView) finder.findRequiredView(source, R.id.tv_product_description, "field 'tvProductDescription'");
        target.price = (TextView) finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'");
        target.distance = (TextView) finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
        target.reportMessage = (EditText) finder.findRequiredView(source, R.id.edt_report_message, "field 'edtReportMessage'");
        // The button is kept in a local variable so that one lookup both fills the submitButton
        // field and receives the click listener.
        View view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitButtonClicked'");
        target.submitButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    // The listener holds the final target, so each click calls the handler on that
                    // same activity instance.
                    @Override public void onClick(View p0) {
                        target.onSubmitButtonClicked();
                    }
                });
    }

    /**
     * Nulls every field that inject set, so the activity stops referencing its views; the listener
     * attached to the button is left in place.
     */
    public static void reset(CustomerReportActivity target) {
        target.header = null;
        target.productImage = null;
        target.productName = null;
        target.productDescription = null;
        target.price = null;
        target.distance = null;
        target.reportMessage = null;
        target.submitButton = null;
    }
}
