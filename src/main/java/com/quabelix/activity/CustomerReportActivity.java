/*
 * Shows a product that is described by intent extras, and lets the user email a report about it.
 * onCreate sets the layout, injects the views and then calls bindProductDetails, which fills the
 * header and product views from the launching intent. On submit, the typed message is checked
 * first. The email body is then built from that message, the listing and seller extras from the
 * same intent and, if a user is signed in, that user's id and name. Sending goes through the
 * system chooser.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabelix.R;
import com.quabelix.model.UserProfile;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;

public class CustomerReportActivity extends Activity {

    @InjectView(R.id.header)
    Header header;

    @InjectView(R.id.iv_product_image)
    ImageView productImage;

    @InjectView(R.id.tv_product_name)
    TextView productName;

    @InjectView(R.id.tv_product_description)
    TextView productDescription;

    @InjectView(R.id.tv_price)
    TextView price;

    @InjectView(R.id.tv_distance)
    TextView distance;

    @InjectView(R.id.edt_report_message)
    EditText reportMessage;

    @InjectView(R.id.btn_submit)
    Button submitButton;

    /**
     * The report is always sent to this single address, wrapped in a one-element array for
     * EXTRA_EMAIL.
     */
    private final String reportEmail = "report@marketplace.example";


    /**
     * Must run after injection, since every view it touches is an injected field. When an extra is
     * missing, the text shows null, and price and distance fall back to 0.
     */
    private void bindProductDetails() {
        header.setHeaderTitle(getResources().getString(R.string.customer_report));
        header.setMenuType(MenuType.BACK);

        Intent intent = getIntent();
        if (intent != null) {
            String imgUrl = intent.getStringExtra("product_images");
            String productNameValue = intent.getStringExtra("product_name");
            String productDescriptionValue = intent.getStringExtra("product_description");
            float priceValue = intent.getFloatExtra("product_price", 0.00f);
            int distanceValue = intent.getIntExtra("product_distance", 0);

            // load the product image, sized to a third of the screen width
            Glide.with(this)
                    .load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .override(ScreenUtils.getScreenWidth(this) / 3, ScreenUtils.getScreenWidth(this) / 3)
                    .into(productImage);


            productName.setText(productNameValue);
            productDescription.setText(productDescriptionValue);
            // Float concatenation uses Float.toString with no currency format, so 12.5f shows
            // "12.5", 12f shows "12.0" and a missing price shows "0.0".
            price.setText(priceValue + "");
            // A distance of 3 becomes "3 " followed by the localized miles string.
            distance.setText(distanceValue + " " + getResources().getString(R.string.miles));
        }
    }

    @OnClick(R.id.btn_submit)
    void onSubmitButtonClicked() {
        // The whole send path runs only when the helper returns true for the report field;
        // otherwise nothing else happens here.
        if (ViewUtils.validateEditText(this, reportMessage, getResources().getString(R.string.msg_please_enter_report))) {

            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type restricts the chooser to apps that handle email messages.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{reportEmail});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.customer_report));

            // The body starts with the typed text, and each fact after it goes on its own line as
            // label, space, value. A missing extra appends the string "null".
            StringBuffer buf = new StringBuffer(reportMessage.getText().toString());
            Intent intent = getIntent();
            if (intent != null) {
                String value = intent.getStringExtra("product_id");
                buf.append("\n" + getResources().getString(R.string.listing_id) + " " + value);//product_id

                value = intent.getStringExtra("seller_id");
                buf.append("\n" + getResources().getString(R.string.seller_id) + " " + value);//seller_id

                value = intent.getStringExtra("seller_name");
                buf.append("\n" + getResources().getString(R.string.seller_name) + " " + value);//seller_name
            }

            // Reporter details are added only when a current user exists; otherwise the body ends
            // with the seller lines.
            if (UserProfile.getCurrentUser() != null) {
                buf.append("\n" + getResources().getString(R.string.reporter_id) + " " + UserProfile.getCurrentUser().getObjectId());
                buf.append("\n" + getResources().getString(R.string.reporter_name) + " " + UserProfile.getCurrentUser().getUsername());
            }

            email.putExtra(Intent.EXTRA_TEXT, buf.toString());
            // If no app can handle the email intent, the exception is caught and a short toast is
            // shown instead of crashing.
            try {
                // the user can choose the email client
                startActivity(Intent.createChooser(email, getResources().getString(R.string.send_email)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, getResources().getString(R.string.msg_no_email_installed),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation for the transition that leaves this screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customer_report);
        // Injection must follow setContentView so the views exist, and bindProductDetails must
        // follow injection because it uses the injected fields.
        ButterKnife.inject(this);
        bindProductDetails();
    }

}
