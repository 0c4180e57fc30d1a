/*
 * Runs a form screen for listing a product: four photo slots, each filled from the camera or the
 * gallery, plus title, description, category, price, status and quantity. Tapping a slot opens
 * showPhotoSourceDialog, which starts another activity with a request code unique to that slot and
 * source. onActivityResult maps the code back to the slot and passes it to handlePickedImage for
 * gallery results or processCapturedImage for camera results; the camera path goes through the
 * shared photoFile temp file. postProduct needs at least one filled slot, validates the fields and
 * builds a publicly writable Product. It then resolves coordinates, geocodes and uploads all four
 * slots in a LoadingTask before leaving the screen with MainActivity.needsReload set to true.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quabelix.R;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.BitmapUtils;
import com.quabelix.util.LoadingTask;
import com.quabelix.util.Logger;
import com.quabelix.util.Prefs;
import com.quabelix.util.ProductImageUploader;
import com.quabelix.util.ViewUtils;
import com.quabelix.view.Header;
import com.quabelix.view.ImageViewWithImageInfo;
import com.quabelix.view.MenuType;
import com.parse.ParseACL;
import com.parse.ParseGeoPoint;

import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.io.IOException;

public class AddProductActivity extends Activity {
    // Views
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
    EditText edtProductTitle;
    @InjectView(R.id.edt_description)
    EditText edtProductDescription;
    @InjectView(R.id.spn_category)
    Spinner spnCategory;
    @InjectView(R.id.edt_price)
    EditText edtPrice;
    @InjectView(R.id.spn_status)
    Spinner spnStatus;
    @InjectView(R.id.edt_quantity)
    EditText edtQuantity;
    @InjectView(R.id.btn_add_product)
    Button btnAddProduct;

    // Variables
    Product product;
    /**
     * Temp file a camera capture writes into. The camera branch of the dialog creates it,
     * processCapturedImage decodes and then deletes it, and a non-OK result deletes it. Because a
     * new capture replaces the reference, only one capture can be in progress at a time.
     */
    File photoFile;
    /**
     * Eight request codes, 1001 to 1008, give each slot and source pair its own value: odd codes
     * are gallery picks and even codes are camera captures. onActivityResult depends on them being
     * distinct, for example 1006 always means a camera capture for slot 3.
     */
    private final int galleryRequestPhoto1 = 1001;
    private final int cameraRequestPhoto1 = 1002;
    private final int galleryRequestPhoto2 = 1003;
    private final int cameraRequestPhoto2 = 1004;
    private final int galleryRequestPhoto3 = 1005;
    private final int cameraRequestPhoto3 = 1006;
    private final int galleryRequestPhoto4 = 1007;
    private final int cameraRequestPhoto4 = 1008;
    /**
     * Prefix for File.createTempFile, which adds its own unique part and the ".png" suffix.
     */
    String tempFilePrefix = "gopher_product";
    /**
     * Counts decode attempts for the current capture in processCapturedImage; it is reset to 0 at
     * the start of each capture and caps the loop at 10 attempts.
     */
    int cameraRetryCount = 0;
    private int[] photoStates = new int[] { 0, 0, 0, 0 };

    /**
     * photoIndex is 1 to 4. Any other value falls back to the slot 1 codes, because each branch
     * only overrides the default for 2, 3 and 4. For example, photoIndex 3 with the camera button
     * gives 1006, and with the gallery button gives 1005.
     */
    private void showPhotoSourceDialog(final int photoIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_upload_photo_using));
        builder.setMessage(getResources().getString(R.string.msg_upload_photo_using));
        builder.setPositiveButton(getResources().getString(R.string.camera),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int requestCaptureCode = cameraRequestPhoto1;
                        if (photoIndex == 2) {
                            requestCaptureCode = cameraRequestPhoto2;
                        } else if (photoIndex == 3) {
                            requestCaptureCode = cameraRequestPhoto3;
                        } else if (photoIndex == 4) {
                            requestCaptureCode = cameraRequestPhoto4;
                        }
                        // Captures go into a ".gopher" folder at the root of external storage,
                        // which is created on first use.
                        File folder = new File(Environment.getExternalStorageDirectory()
                                + "/.gopher");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // If createTempFile fails, the error is only logged. The camera is
                        // launched only when photoFile is non-null after this.
                        try {
                            photoFile = File.createTempFile(tempFilePrefix, ".png", folder);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.log("Create file", e.getMessage());
                        }
                        if (photoFile != null) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera app write the full image to photoFile.
                            // processCapturedImage therefore reads the file rather than the result
                            // Intent.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            startActivityForResult(cameraIntent, requestCaptureCode);
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.gallery),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int requestCode = galleryRequestPhoto1;
                        if (photoIndex == 2) {
                            requestCode = galleryRequestPhoto2;
                        } else if (photoIndex == 3) {
                            requestCode = galleryRequestPhoto3;
                        } else if (photoIndex == 4) {
                            requestCode = galleryRequestPhoto4;
                        }
                        // ACTION_PICK on the external images collection, filtered to image types
                        // and wrapped in a chooser titled "Select File". The picked content URI
                        // comes back as data.getData().
                        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pictureActionIntent.setType("image/*");
                        startActivityForResult(Intent.createChooser(pictureActionIntent, "Select File"), requestCode);
                    }
                });
        builder.show();
    }

    /**
     * Fills a slot from a gallery result. It stores the URI, resolves the file path through the
     * DATA column, decodes the image, rotates it by EXIF and compresses it. The view keeps the
     * compressed bytes. Null data leaves the slot unchanged; an image that can't be read or
     * processed empties the slot's URI, so the slot no longer counts as filled.
     */
    private void handlePickedImage(Intent data, ImageViewWithImageInfo imageViewWithImageInfo) {
        if (data != null) {
            Uri selectedImage = data.getData();
            // The URI is stored before the path lookup so the failure branch below can clear it
            // again, which marks the slot as empty for postProduct.
            imageViewWithImageInfo.setImageUri(selectedImage);
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            // moveToFirst is false when the query returns no rows, and a null cursor is skipped.
            // In both cases picturePath stays null.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            Bitmap bitmap = null;

            try {
                // A missing path is turned into an IOException so that it reaches the same catch
                // block as a processing failure: the URI is cleared and the toast is shown.
                if (picturePath == null) {
                    throw new IOException("no file path for " + selectedImage);
                }
                bitmap = BitmapFactory.decodeFile(picturePath);
                // The plain file path is wrapped with Uri.parse for the EXIF rotation. The
                // compressed result, not the original file, becomes the slot's image data and is
                // what Glide displays.
                byte[] bytes = BitmapUtils.compressBitmap(BitmapUtils.rotateBitmapByExif(bitmap, Uri.parse(picturePath)));
                imageViewWithImageInfo.setImageData(bytes);
                Glide.with(AddProductActivity.this).load(bytes).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(imageViewWithImageInfo);
            } catch (IOException e) {
                e.printStackTrace();
                imageViewWithImageInfo.setImageUri(null);
                Toast.makeText(this, getResources().getString(R.string.msg_photo_not_read), Toast.LENGTH_LONG).show();
            } finally {
                // Recycles the decoded bitmap whether or not compression succeeded; the slot keeps
                // only the compressed bytes.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Camera counterpart of handlePickedImage. It decodes photoFile off the main thread inside a
     * LoadingTask, then compresses, shows and deletes it when the task completes. Only the image
     * data is set, not the URI, so postProduct counts a camera slot as filled through its data.
     */
    private void processCapturedImage(final ImageViewWithImageInfo imageViewWithImageInfo) {
        LoadingTask loadingTask = new LoadingTask(AddProductActivity.this,
                getResources().getString(R.string.msg_processing)) {
            // Written in runInBackground and read in onPostExecuteSafe; it is the only state
            // passed between the two phases of the task.
            Bitmap bitmap = null;

            @Override
            protected Void runInBackground(Void... params) {
                // Each capture gets its own set of decode attempts
                cameraRetryCount = 0;
                // The loop stops at the first non-null bitmap or after 10 attempts. Exceptions and
                // OutOfMemoryError are logged and count as attempts. If all 10 decodes fail,
                // bitmap stays null and the null is passed to the rotation step below.
                while (bitmap == null && cameraRetryCount < 10) {
                    try {
                        bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        Logger.log("AddProductActivity.class", photoFile.getAbsolutePath() + "---" + bitmap);
                    } catch (Exception e) {
                        Logger.log("AddProductActivity.class", e.getMessage());
                    } catch (OutOfMemoryError e) {
                        Logger.log("AddProductActivity.class", e.getMessage());
                    }
                    cameraRetryCount++;
                }
                return super.runInBackground(params);
            }

            @Override
            protected void onPostExecuteSafe(Void aVoid) {
                super.onPostExecuteSafe(aVoid);
                // photoFile is the shared field, which can already be null here if a cancelled
                // result cleared it.
                if (photoFile != null) {
                    Logger.log("AddProductActivity.class", "result_camera: " + photoFile.getAbsolutePath() + "---" + bitmap);
                    try {
                        byte[] bytes = BitmapUtils.compressBitmap(BitmapUtils.rotateBitmapByExif(bitmap, Uri.fromFile(photoFile)));
                        // Set the image data to the image view
                        imageViewWithImageInfo.setImageData(bytes);
                        Logger.log(getLocalClassName(), "URi: " + imageViewWithImageInfo.getImageUri() + "bye:" + imageViewWithImageInfo.getImageData());
                        // setImageData is called even for empty bytes, but Glide only loads when
                        // there is at least one byte.
                        if (bytes != null && bytes.length > 0) {
                            Glide.with(AddProductActivity.this).load(bytes).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade().into(imageViewWithImageInfo);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(AddProductActivity.this, getResources().getString(R.string.msg_photo_not_read), Toast.LENGTH_LONG).show();
                    } finally {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    // The temp file is deleted and the reference cleared after every processed
                    // capture, whether or not it succeeded. The next capture then starts with a
                    // fresh file, and the cancel branch in onActivityResult finds nothing left to
                    // delete.
                    photoFile.delete();
                    photoFile = null;
                }
            }
        };
        loadingTask.execute();
    }

    /**
     * Sets the title and a back-style menu; header must already be injected.
     */
    private void setupHeader() {
        header.setHeaderTitle(getResources().getString(R.string.add_product));
        header.setMenuType(MenuType.BACK);
    }

    @OnClick(R.id.iv_photo_1)
    void getPhoto1() {
        showPhotoSourceDialog(1);
    }

    @OnClick(R.id.iv_photo_2)
    void getPhoto2() {
        showPhotoSourceDialog(2);
    }

    @OnClick(R.id.iv_photo_3)
    void getPhoto3() {
        showPhotoSourceDialog(3);
    }

    @OnClick(R.id.iv_photo_4)
    void getPhoto4() {
        showPhotoSourceDialog(4);
    }

    @OnClick(R.id.btn_add_product)
    void postProduct() {
        // A slot counts as filled if it has a URI (gallery picks only) or image data (gallery or
        // camera). A gallery pick that failed has its URI cleared.
        boolean noURIs = photo1.getImageUri() == null
                && photo2.getImageUri() == null
                && photo3.getImageUri() == null
                && photo4.getImageUri() == null;
        boolean noData = photo1.getImageData() == null
                && photo2.getImageData() == null
                && photo3.getImageData() == null
                && photo4.getImageData() == null;

        // The form goes ahead when any slot has either a URI or data. Only when all four have
        // neither is the "add at least one photo" toast shown.
        if (!noData || !noURIs) {
            // The checks are joined with ||, so they stop at the first failing field in the order
            // title, description, category, price, status, quantity. A failure falls into the
            // empty branch and does nothing more here.
            if (!ViewUtils.validateEditText(AddProductActivity.this, edtProductTitle, getResources().getString(R.string.msg_please_enter_product_title)) ||
                    !ViewUtils.validateEditText(AddProductActivity.this, edtProductDescription, getResources().getString(R.string.msg_please_enter_product_description)) ||
                    !ViewUtils.validateSpinner(AddProductActivity.this, spnCategory, getResources().getString(R.string.msg_please_select_category)) ||
                    !ViewUtils.validateEditText(AddProductActivity.this, edtPrice, getResources().getString(R.string.msg_please_enter_price)) ||
                    !ViewUtils.validateSpinner(AddProductActivity.this, spnStatus, getResources().getString(R.string.msg_please_select_product_status)) ||
                    !ViewUtils.validateEditText(AddProductActivity.this, edtQuantity, getResources().getString(R.string.msg_please_enter_quantity))) {

            } else {
                // The flag is set before the product is built, so it is already true when the
                // price check below returns early.
                MainActivity.needsReload = true;
                product = new Product();
                // Other users write their favourite into the product, so it stays writable by all.
                ParseACL acl = product.getACL();
                acl.setPublicWriteAccess(true);
                product.setACL(acl);
                product.setSeller((UserProfile) UserProfile.getCurrentUser());
                product.setDeleted(false);
                product.setTitle(edtProductTitle.getText().toString());
                product.setDescription(edtProductDescription.getText().toString());
                // Category is stored as the selected spinner position, not as the item text.
                product.setCategory(spnCategory.getSelectedItemPosition());
                // Price must parse as a float and quantity as an int. A price that does not parse
                // is refused; a quantity that does not parse throws NumberFormatException.
                try {
                    product.setPrice(Float.parseFloat(edtPrice.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(this, getResources().getString(R.string.msg_please_enter_valid_price), Toast.LENGTH_LONG).show();
                    return;
                }
                // Status position 1 maps to 1 and every other position maps to 0, so position 0 or
                // 2 both store 0.
                int status = spnStatus.getSelectedItemPosition() == 1 ? 1 : 0;
                product.setUsed(status);
                product.setQuantity(Integer.parseInt(edtQuantity.getText().toString()));

                LoadingTask loadingTask = new LoadingTask(AddProductActivity.this, getResources().getString(R.string.msg_adding_product), true) {
                    @Override
                    protected Void runInBackground(Void... params) {
                        // Coordinates are kept as strings, and an empty string means not known.
                        // Device location is tried only when either stored value is empty, and the
                        // user's saved position is tried only when that also leaves one empty.
                        String latitude = Prefs.getString("latitude", "");
                        String longitude = Prefs.getString("longitude", "");
                        // Fall back to the last known device location, then to the user's saved position
                        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                            Location lastLocation = SmartLocation.with(AddProductActivity.this).location().getLastLocation();
                            if (lastLocation != null) {
                                latitude = Double.toString(lastLocation.getLatitude());
                                longitude = Double.toString(lastLocation.getLongitude());
                            }
                            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                                if (UserProfile.getCurrentUser() != null) {
                                    ParseGeoPoint geoPoint = ((UserProfile) UserProfile.getCurrentUser()).getPosition();
                                    if (geoPoint != null) {
                                        latitude = Double.toString(geoPoint.getLatitude());
                                        longitude = Double.toString(geoPoint.getLongitude());
                                    }
                                }
                            }
                        }
                        // If all three sources fail, geocodeLocation receives empty strings.
                        product.geocodeLocation(AddProductActivity.this, latitude, longitude);
                        // All four slots are passed in fixed order 1 to 4, empty ones included.
                        ProductImageUploader.getInstance().uploadImages(product, new ImageViewWithImageInfo[]{
                                photo1,
                                photo2,
                                photo3,
                                photo4
                        });
                        return super.runInBackground(params);
                    }

                    @Override
                    protected void onPostExecuteSafe(Void aVoid) {
                        super.onPostExecuteSafe(aVoid);
                        // Runs once the background work finishes and leaves the screen. Back clears
                        // the reload flag, so it is set again for the new product.
                        onBackPressed();
                        MainActivity.needsReload = true;
                    }
                };
                loadingTask.execute();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_please_add_at_least_one_photo), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Results are dispatched only for RESULT_OK, and request codes other than the eight defined
     * ones are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == galleryRequestPhoto1) {
                handlePickedImage(data, photo1);
            } else if (requestCode == galleryRequestPhoto2) {
                handlePickedImage(data, photo2);
            } else if (requestCode == galleryRequestPhoto3) {
                handlePickedImage(data, photo3);
            } else if (requestCode == galleryRequestPhoto4) {
                handlePickedImage(data, photo4);
            } else if (requestCode == cameraRequestPhoto1) {
                processCapturedImage(photo1);
            } else if (requestCode == cameraRequestPhoto2) {
                processCapturedImage(photo2);
            } else if (requestCode == cameraRequestPhoto3) {
                processCapturedImage(photo3);
            } else if (requestCode == cameraRequestPhoto4) {
                processCapturedImage(photo4);
            }
        } else if (photoFile != null) {
            // A cancelled capture leaves its empty temp file, which is removed here.
            photoFile.delete();
            photoFile = null;
        }
    }

    /**
     * Clears the reload flag, then finishes through super. The slide-right animation is set after
     * super.onBackPressed so it applies to this exit transition.
     */
    @Override
    public void onBackPressed() {
        MainActivity.needsReload = false;
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * ButterKnife.inject has to run after setContentView because it looks the views up in the
     * inflated layout. setupHeader has to run after injection because it uses header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        ButterKnife.inject(this);
        setupHeader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // photoStates is set back to all zeros on every resume, including the first one after
        // onCreate.
        photoStates = new int[] { 0, 0, 0, 0 };
    }
}
