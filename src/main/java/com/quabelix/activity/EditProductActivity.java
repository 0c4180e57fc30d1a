/*
 * Lets a seller edit a product stored in Parse. onCreate binds the views, loadProduct fetches the
 * product named by the "product_id" extra, and showProduct fills the form and the four photo
 * slots. Tapping a slot opens a camera-or-gallery dialog whose request code encodes both the
 * source and the slot. onActivityResult routes the result to handlePickResult, which keeps a
 * content URI on the view, or to loadCapturedPhoto, which keeps compressed bytes. postProduct
 * validates the form, copies it into product and saves it; only after a successful save does
 * uploadPhotos send each slot holding a URI or bytes and re-save the product.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.quabelix.R;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.BitmapUtils;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Logger;
import com.quabelix.util.Prefs;
import com.quabelix.util.ViewUtils;
import com.quabelix.view.Header;
import com.quabelix.view.ImageViewWithImageInfo;
import com.quabelix.view.MenuType;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;

public class EditProductActivity extends Activity {


    @InjectView(R.id.header)
    Header header;
    @InjectView(R.id.iv_photo_1)
    ImageViewWithImageInfo photo1;
    @InjectView(R.id.iv_photo_2)
    ImageViewWithImageInfo photo2;
    @InjectView(R.id.iv_photo_3)
    ImageViewWithImageInfo photo3;
    @InjectView(R.id.iv_photo_4)
    ImageViewWithImageInfo photo4;
    @InjectView(R.id.edt_title)
    EditText productTitle;
    @InjectView(R.id.edt_description)
    EditText productDescription;
    @InjectView(R.id.spn_category)
    Spinner categorySpinner;
    @InjectView(R.id.edt_price)
    EditText productPrice;
    @InjectView(R.id.spn_status)
    Spinner statusSpinner;
    @InjectView(R.id.edt_quantity)
    EditText productQuantity;
    @InjectView(R.id.btn_add_product)
    Button addProductButton;
    @InjectView(R.id.scrv_details)
    ScrollView detailsScroll;
    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;


    /**
     * The product being edited. It is set by loadProduct's query callback, or created in
     * postProduct when none was loaded, and the photo upload callbacks later write into it.
     */
    Product product;
    /**
     * The file the camera writes into for the pending capture. One field serves all four slots, so
     * only one capture is expected at a time; it is deleted and cleared once the result is handled
     * or cancelled.
     */
    File tempFile;

    /**
     * Each slot has a pick code and a capture code, so onActivityResult can tell both the source
     * and the slot from the request code alone. For example, 1005 is a gallery pick for slot 3.
     * All eight values must stay distinct.
     */
    private final int pickPhoto1Request = 1001, capturePhoto1Request = 1002,
            pickPhoto2Request = 1003, capturePhoto2Request = 1004,
            pickPhoto3Request = 1005, capturePhoto3Request = 1006,
            pickPhoto4Request = 1007, capturePhoto4Request = 1008;
    /**
     * Set whenever a picked or captured photo is loaded into a slot.
     */
    private boolean photoChanged = false;

    /**
     * Written in the LoadingTask's background step and read in onPostExecuteSafe to decide whether
     * to upload the photos and close the screen.
     */
    boolean saved = false;

    /**
     * Prefix for the camera temp files; File.createTempFile appends a generated part and the .png
     * suffix.
     */
    String filePrefix = "gopher_product";

    /**
     * Builds a two-button dialog: the positive button starts the camera and the negative one the
     * gallery picker, each with the request code for photoIndex. Any index other than 2, 3 or 4
     * falls back to slot 1's codes.
     */
    private void showPhotoSourceDialog(final int photoIndex) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.title_upload_photo_using));
        alertDialog.setMessage(getResources().getString(R.string.msg_upload_photo_using));
        alertDialog.setPositiveButton(getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int requestCode = capturePhoto1Request;
                if (photoIndex == 2)
                    requestCode = capturePhoto2Request;
                else if (photoIndex == 3)
                    requestCode = capturePhoto3Request;
                else if (photoIndex == 4)
                    requestCode = capturePhoto4Request;

                // Captured photos go to a dot-named folder at the root of external storage. mkdirs
                // creates it, and any missing parents, the first time.
                File photoDir = new File(Environment.getExternalStorageDirectory() + "/.gopher");
                if (!photoDir.exists()) photoDir.mkdirs();

                // A failure here is only logged; the camera is started only when tempFile is set.
                try {
                    tempFile = File.createTempFile(filePrefix, ".png", photoDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log("Create file", e.getMessage());
                }

                if (tempFile != null) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full-size image to tempFile instead
                    // of returning it in the result, so loadCapturedPhoto reads the file rather
                    // than the Intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(intent, requestCode);
                }
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int requestCode = pickPhoto1Request;
                if (photoIndex == 2)
                    requestCode = pickPhoto2Request;
                else if (photoIndex == 3)
                    requestCode = pickPhoto3Request;
                else if (photoIndex == 4)
                    requestCode = pickPhoto4Request;
                // The chooser offers every app that handles an image pick, and the chosen image's
                // URI comes back as the result's data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode);
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a gallery pick in a slot. The URI is kept on the view so that addProductPhoto can
     * reread and upload the image at save time; the rotated, compressed copy made here is only for
     * display. A null data intent leaves the slot unchanged.
     */
    private void handlePickResult(Intent data, ImageViewWithImageInfo image) {
        if (data != null) {
            photoChanged = true;

            //process the picked image and show it
            Uri imageUri = data.getData();
            image.setImageUri(imageUri);
            Bitmap photo = null;
            try {
                // If this block throws, the IOException is only printed. The URI set above stays,
                // so the slot is still uploaded at save time even though its preview did not
                // change.
                photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                //rotate the photo if needed and compress it
                photo = BitmapUtils.rotateBitmapByExif(photo, imageUri);
                byte[] compressedData = BitmapUtils.compressBitmap(photo);

                Glide.with(this)
                        .load(compressedData)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().crossFade().into(image);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The compressed bytes are kept on the view instead of a URI because the temp file is deleted
     * below. addProductPhoto then takes its image-data branch. If rotation or compression throws,
     * the slot keeps what it had and the user is told.
     */
    private void loadCapturedPhoto(ImageViewWithImageInfo image) {
        photoChanged = true;
        if (tempFile != null) {
            // Reads the full-size image that the camera wrote through EXTRA_OUTPUT.
            Bitmap photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            // Starts as an empty array so the variable is assigned on every path. It is replaced
            // by the compressed image before use, or the method returns.
            byte[] compressedData = new byte[0];
            try {
                //rotate the photo if needed and compress it
                photo = BitmapUtils.rotateBitmapByExif(photo, Uri.fromFile(tempFile));
                compressedData = BitmapUtils.compressBitmap(photo);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.msg_photo_not_read), Toast.LENGTH_LONG).show();
                tempFile.delete();
                tempFile = null;
                return;
            }
            image.setImageData(compressedData);
            Glide.with(this)
                    .load(compressedData)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .into(image);
            tempFile.delete();
            tempFile = null;
        }
    }

    /**
     * adds a product photo
     */
    final void addProductPhoto(final String imageName, ImageViewWithImageInfo image, final int index) {
        // Runs on the worker thread started by uploadPhotos. A URI from a gallery pick is checked
        // before stored bytes, and a slot holding neither is skipped.
        Logger.log(getLocalClassName(), "addProductPhoto " + index);
        if(image.getImageUri() != null) {
            Logger.log(getLocalClassName(), "addProductPhoto " + index + image.getImageUri());
            Bitmap photo = null;
            try {
                // The bitmap is read again from the URI because handlePickResult kept only the
                // URI, not its compressed bytes. If the read fails, photo stays null and this slot
                // is skipped.
                photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), image.getImageUri());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If rotation or compression throws, nothing is uploaded and the slot keeps its photo.
            byte[] compressedData = new byte[0];

            if(photo != null) {
                try {
                    //rotate the photo if needed and compress it
                    photo = BitmapUtils.rotateBitmapByExif(photo, image.getImageUri());
                    compressedData = BitmapUtils.compressBitmap(photo);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // The ParseFile is saved first. Only in its callback, once the file is stored, is
                // it set on the matching photo field and the product saved again in the
                // background. Each uploaded slot triggers its own product save, so up to four
                // saves follow the main one.
                final ParseFile file = new ParseFile(imageName, compressedData);
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            if (index == 1)
                                product.setNewPhoto1(file);
                            else if (index == 2)
                                product.setNewPhoto2(file);
                            else if (index == 3)
                                product.setNewPhoto3(file);
                            else if (index == 4)
                                product.setNewPhoto4(file);
                            product.saveInBackground();
                        } else {
                            // A failed file upload is only logged, and the product's photo field
                            // for that slot is left untouched.
                            Logger.log("Error", "Photo " + index + ":" + e.getLocalizedMessage());
                        }
                    }
                });
            }
        } else if(image.getImageData() != null) {
            Logger.log(getLocalClassName(), "addProductPhoto with data " + index);
            // Captured photos were already rotated and compressed in loadCapturedPhoto, so the
            // stored bytes are uploaded as they are.
            final ParseFile file = new ParseFile(imageName, image.getImageData());
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        if (index == 1)
                            product.setNewPhoto1(file);
                        else if (index == 2)
                            product.setNewPhoto2(file);
                        else if (index == 3)
                            product.setNewPhoto3(file);
                        else if (index == 4)
                            product.setNewPhoto4(file);
                        product.saveInBackground();
                    } else {
                        Logger.log("Error", "Photo " + index + ":" + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    private void setupHeader() {
        header.setHeaderTitle(getResources().getString(R.string.edit_product));
        header.setMenuType(MenuType.BACK);
    }

    /**
     * Hides the form behind the progress indicator, then fetches the product whose objectId equals
     * the "product_id" extra. The callback shows the form again in both outcomes. On error it only
     * logs, so product stays null and a later save creates a new product.
     */
    private void loadProduct() {
        detailsScroll.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String productId = getIntent().getStringExtra("product_id");
        if (!TextUtils.isEmpty(productId)) {
            ParseQuery<Product> query = Product.createQuery();
            query.whereEqualTo("objectId", productId);
            query.getFirstInBackground(new GetCallback<Product>() {
                @Override
                public void done(Product object, ParseException e) {
                    handleResult(object, e);
                }

                // The parameter shadows the field, which is why the assignment below names
                // EditProductActivity.this explicitly.
                public void handleResult(Product product, ParseException e) {
                    detailsScroll.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (e != null) {
                        Logger.log("Exception", e.getMessage());
                    } else {
                        EditProductActivity.this.product = product;
                        showProduct();
                    }
                }
            });
        }
    }


    /**
     * Fills the form from product and does nothing when product is null. A photo slot is loaded
     * from its stored file's URL only when that file exists and has a non-empty URL; otherwise the
     * slot keeps what the layout shows.
     */
    final void showProduct() {
        if (product != null) {
            ParseFile newPhoto1 = product.getNewPhoto1();
            if (newPhoto1 != null && !TextUtils.isEmpty(newPhoto1.getUrl())) {
                Glide.with(this)
                        .load(newPhoto1.getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().crossFade().into(photo1);
            }


            ParseFile newPhoto2 = product.getNewPhoto2();
            if (newPhoto2 != null && !TextUtils.isEmpty(newPhoto2.getUrl())) {

                Glide.with(this)
                        .load(newPhoto2.getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().crossFade().into(photo2);
            }

            ParseFile newPhoto3 = product.getNewPhoto3();
            if (newPhoto3 != null && !TextUtils.isEmpty(newPhoto3.getUrl())) {
                Glide.with(this)
                        .load(newPhoto3.getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().crossFade().into(photo3);
            }

            ParseFile newPhoto4 = product.getNewPhoto4();
            if (newPhoto4 != null && !TextUtils.isEmpty(newPhoto4.getUrl())) {
                Glide.with(this)
                        .load(newPhoto4.getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().crossFade().into(photo4);
            }

            String title = product.getTitle();
            productTitle.setText(title);

            String description = product.getDescription();
            productDescription.setText(description);

            // Numbers become text by string concatenation, so a price of 12.5 shows as "12.5" and
            // a price of 12 shows as "12.0". postProduct parses the text back with
            // Float.parseFloat.
            float price = product.getPrice();
            productPrice.setText("" + price);

            int quantity = product.getQuantity();
            productQuantity.setText("" + quantity);

            // The category and condition values are used directly as spinner positions, so they
            // must lie within each spinner's entries. postProduct writes the category position
            // back the same way.
            int categoryIndex = product.getCategory();
            categorySpinner.setSelection(categoryIndex);

            int statusCode = product.getConditionCode();
            statusSpinner.setSelection(statusCode);
        }
    }

    /**
     * Each slot's click opens the source dialog with that slot's index. The injector class in the
     * same package calls these methods, so they cannot be private.
     */
    @OnClick({R.id.iv_photo_1})
    void getPhoto1() {
        showPhotoSourceDialog(1);
    }

    @OnClick({R.id.iv_photo_2})
    void getPhoto2() {
        showPhotoSourceDialog(2);
    }

    @OnClick({R.id.iv_photo_3})
    void getPhoto3() {
        showPhotoSourceDialog(3);
    }

    @OnClick({R.id.iv_photo_4})
    void getPhoto4() {
        showPhotoSourceDialog(4);
    }


    /**
     * Runs the four uploads in slot order on a new plain thread. Each addProductPhoto call reads
     * and compresses its bitmap on this thread and hands the network work to Parse's background
     * save.
     */
    final void uploadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                addProductPhoto("productImage1.jpg", photo1, 1);
                addProductPhoto("productImage2.jpg", photo2, 2);
                addProductPhoto("productImage3.jpg", photo3, 3);
                addProductPhoto("productImage4.jpg", photo4, 4);
            }
        }).start();
    }

    /**
     * The checks are joined with &&, so validation stops at the first failing field, and each
     * check gets the message for its own field.
     */
    @OnClick({R.id.btn_add_product})
    void postProduct() {
        if (ViewUtils.validateEditText(this, productTitle, getResources().getString(R.string.msg_please_enter_product_title))
                && ViewUtils.validateEditText(this, productDescription, getResources().getString(R.string.msg_please_enter_product_description))
                && ViewUtils.validateSpinner(this, categorySpinner, getResources().getString(R.string.msg_please_select_category))
                && ViewUtils.validateEditText(this, productPrice, getResources().getString(R.string.msg_please_enter_price))
                && ViewUtils.validateSpinner(this, statusSpinner, getResources().getString(R.string.msg_please_select_product_status))
                && ViewUtils.validateEditText(this, productQuantity, getResources().getString(R.string.msg_please_enter_quantity))
                ) {

            // A product is created here only when loadProduct found none; an edited product keeps
            // its existing ACL.
            if (product == null) {
                product = new Product();
                // Other users write their favourite into the product, so it stays writable by all.
                ParseACL acl = product.getACL();
                acl.setPublicWriteAccess(true);
                product.setACL(acl);
            }
            // Every save sets the current user as the seller and clears the deleted flag.
            product.setSeller((UserProfile) UserProfile.getCurrentUser());
            product.setDeleted(false);
            product.setTitle(productTitle.getText().toString());
            product.setDescription(productDescription.getText().toString());
            product.setCategory(categorySpinner.getSelectedItemPosition());
            // The price text must parse as a float, for example "12.5"; other text is refused.
            try {
                product.setPrice(Float.parseFloat(productPrice.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.msg_please_enter_valid_price), Toast.LENGTH_LONG).show();
                return;
            }
            // Spinner position 1 stores used as 1; every other position stores 0.
            int used = statusSpinner.getSelectedItemPosition() == 1 ? 1 : 0;
            product.setUsed(used);
            product.setQuantity(Integer.parseInt(productQuantity.getText().toString()));


            // runInBackground does the location lookup and the blocking save; onPostExecuteSafe
            // then acts on the saved flag.
            new LoadingTask(EditProductActivity.this, getResources().getString(R.string.saving_product), true) {
                @Override
                protected Void runInBackground(Void... params) {
                    try {
                        // The stored coordinates are read from Prefs as text, and are empty
                        // strings when none are stored.
                        String latitude = Prefs.getString("latitude", "");
                        String longitude = Prefs.getString("longitude", "");
                        product.geocodeLocation(EditProductActivity.this, latitude, longitude);
                        product.save();
                        saved = true;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        saved = false;
                    }

                    return super.runInBackground(params);
                }

                @Override
                protected void onPostExecuteSafe(Void aVoid) {
                    super.onPostExecuteSafe(aVoid);
                    // Photos are uploaded only after the product exists on the server, so their
                    // callbacks update a saved object. The screen closes only after a successful
                    // save; otherwise the user is told and the edits stay on screen.
                    if(saved) {
                        uploadPhotos();
                        onBackPressed();
                    } else {
                        Toast.makeText(EditProductActivity.this, getResources().getString(R.string.msg_product_not_saved), Toast.LENGTH_LONG).show();
                    }

                }
            }.execute();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the slots as they were. A temp file from a cancelled
        // capture is deleted.
        if (resultCode == RESULT_OK) {
            // The request code is compared against the eight constants, and an OK result carrying
            // any other code is ignored.
            if (requestCode == pickPhoto1Request) {
                handlePickResult(data, photo1);
            } else if (requestCode == pickPhoto2Request) {
                handlePickResult(data, photo2);
            } else if (requestCode == pickPhoto3Request) {
                handlePickResult(data, photo3);
            } else if (requestCode == pickPhoto4Request) {
                handlePickResult(data, photo4);
            } else if (requestCode == capturePhoto1Request) {
                loadCapturedPhoto(photo1);
            } else if (requestCode == capturePhoto2Request) {
                loadCapturedPhoto(photo2);
            } else if (requestCode == capturePhoto3Request) {
                loadCapturedPhoto(photo3);
            } else if (requestCode == capturePhoto4Request) {
                loadCapturedPhoto(photo4);
            }
        } else if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    /**
     * Whether the screen closes from the back key or after a save, it slides out to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Order matters here: the content view must be set before inject binds the fields, and the
     * header and form must be bound before setupHeader and loadProduct use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        ButterKnife.inject(this);

        setupHeader();
        loadProduct();
    }
}
