/*
 * Robolectric tests for selling. The first drives the main screen's add button through a login
 * redirect into the add-product screen. It then feeds that screen gallery and camera photos, walks
 * its field checks in order, posts, waits for the stored Products record and hands the result back
 * to the main screen to check the list. The second saves a product with two photos and checks its
 * details screen: shown text, photo pager and overlay, share link, which actions need a login or a
 * verified other user, a deep link, and distance without a saved place. jpeg, write and choose
 * supply image files and photo-slot dialogs.
 */
package com.quabelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.quabelix.AppTestCase;
import com.quabelix.R;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.Prefs;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a product and its details screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellTest extends AppTestCase {

    /**
     * Renders a solid blue bitmap of the given size and compresses it to JPEG at quality 90, so
     * the screens get real bytes they can decode; the first test uses a landscape 1600x1200 and a
     * portrait 600x800 image.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Creates missing parent folders first, since the target folder may not exist yet, and returns
     * the same file so the call can be used inline.
     */
    static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The device's media store, which registers the file a camera is asked to write. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Answers every method and file name with a bundle holding the same content URI under
         * EXTRA_STREAM; the other overrides return null or zero, so only call() gives the screen
         * anything.
         */
        @Override
        public Bundle call(String method, String file, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taps a photo slot, presses one button of the dialog that opens (positive leads to the
     * camera, negative to the gallery in the first test), then idles the main looper so work the
     * button posts has run before the started activity is read; gives null if nothing was started.
     */
    private static ShadowActivity.IntentForResult choose(Activity screen, int slot, int button) {
        click(screen, slot);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void addsAProductWithGalleryAndCameraPhotosAfterCheckingItsFields() throws Exception {
        UserProfile seller = signUp("seller", true);
        String country = unique("Land");
        place(country, "State", "Springfield", "12345");
        saveLocation();
        // A product in the same unique country, listed 100000 ms earlier, gives the browse list an
        // older entry to order the new one against at the end.
        BrowseTest.product("cup", country, System.currentTimeMillis() - 100000).save();
        // Logged out, the add button must first send the user to LoginActivity.
        ParseUser.logOut();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        click(main, R.id.btn_add_product);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(seller);
        // Pausing before and resuming after receiveResult keeps Android's order, where
        // onActivityResult runs just before onResume, so the main screen sees the login result as
        // it would on a device.
        controller.pause();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        controller.resume();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts adding with request code 1003; add.intent is reused at the end to
        // hand the add screen's result back.
        assertEquals(1003, add.requestCode);
        AddProductActivity screen = start(AddProductActivity.class, add.intent);
        // With everything empty the first refusal is about photos, and each later refusal names
        // the next missing field, so filling fields in this order walks through every check.
        refuses(screen, R.id.btn_add_product, "Please add at least one photo");

        ShadowActivity.IntentForResult pick = choose(screen, R.id.iv_photo_1, AlertDialog.BUTTON_NEGATIVE);
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // A cursor whose DATA column is null leaves the screen no file path, so the pick is
        // refused with a toast and slot 1 stays empty.
        noPath.setResults(new Object[][] {{null}});
        shadowOf(screen.getContentResolver()).setCursor(noPath);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/6")));
        assertEquals("This photo could not be read", toast());
        assertNull(screen.photo1.getImageUri());

        // The shadow resolver answers every query with the set cursor, so the gallery URI is
        // arbitrary and only the path of this 1600x1200 JPEG matters.
        File picked = write(new File(screen.getCacheDir(), "picked.jpg"), jpeg(1600, 1200));
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{picked.getPath()}});
        shadowOf(screen.getContentResolver()).setCursor(cursor);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.example/images/7")));
        assertNotNull(screen.photo1.getImageData());

        // Registered under MediaStore.AUTHORITY before the camera is chosen, so media store calls
        // the screen makes reach MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult capture = choose(screen, R.id.iv_photo_2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // No camera runs, so the test writes the photo into the file the screen asked the camera
        // to fill.
        write(screen.photoFile, jpeg(600, 800));
        // The camera returns no data intent; the screen must read photoFile, and the photo appears
        // later, hence the wait.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        await("camera photo", () -> screen.photo2.getImageData() != null);

        refuses(screen, R.id.btn_add_product, "Please enter a title");
        String title = unique("kettle");
        type(screen, R.id.edt_title, title);
        refuses(screen, R.id.btn_add_product, "Please enter a description");
        type(screen, R.id.edt_description, "Copper, whistles");
        refuses(screen, R.id.btn_add_product, "Please select a category");
        ((Spinner) screen.findViewById(R.id.spn_category)).setSelection(2);
        refuses(screen, R.id.btn_add_product, "Please enter a price");
        type(screen, R.id.edt_price, "12.5");
        refuses(screen, R.id.btn_add_product, "Please select the product's condition");
        ((Spinner) screen.findViewById(R.id.spn_status)).setSelection(2);
        refuses(screen, R.id.btn_add_product, "Please enter a quantity");
        type(screen, R.id.edt_quantity, "3");
        click(screen, R.id.btn_add_product);
        // isFinishing turns true once the screen accepts the post and closes itself.
        await("posted", screen::isFinishing);

        String where = "{\"title\":\"" + title + "\"}";
        // The record is queried again on each check until exactly one product has this title and
        // both newPhoto2 and relistedAt are set, which only happens after the uploads have
        // finished.
        await("photos uploaded and relisted", () -> query("Products", where).length() == 1
                && query("Products", where).getJSONObject(0).has("newPhoto2")
                && query("Products", where).getJSONObject(0).has("relistedAt"));
        JSONObject product = query("Products", where).getJSONObject(0);
        assertEquals(seller.getObjectId(), product.getJSONObject("seller").getString("objectId"));
        assertEquals(12.5, product.getDouble("price"), 0.001);
        // Condition spinner position 2 is stored as used 0, and category spinner position 2 as
        // category 2.
        assertEquals(0, product.getInt("used"));
        assertEquals(3, product.getInt("quantity"));
        assertEquals(2, product.getInt("category"));
        assertFalse(product.getBoolean("deleted"));
        // Country, locality, postal code and position come from the place and location saved at
        // the start, not from anything typed on this screen.
        assertEquals(country, product.getString("country"));
        assertTrue(product.getJSONObject("ACL").getJSONObject("*").getBoolean("write"));
        assertEquals("Springfield", product.getString("locality"));
        assertEquals("12345", product.getString("postalCode"));
        assertEquals(40.7128, product.getJSONObject("position").getDouble("latitude"), 0.0001);
        assertTrue(get(product.getJSONObject("newPhoto1").getString("url")).length() > 0);

        controller.pause();
        // The add screen's own result code goes back with add.intent, again inside pause and
        // resume, so the main screen reloads its list.
        shadowOf(main).receiveResult(add.intent, shadowOf(screen).getResultCode(), null);
        controller.resume();
        BrowseTest.settled(main);
        // The new product lists ahead of the cup, which was posted 100000 ms earlier.
        assertEquals(Arrays.asList(title, "cup"), BrowseTest.titles(main));
    }

    @Test
    public void detailsShowTheProductPhotosAndSellerAndGateTheirActions() throws Exception {
        UserProfile seller = signUp("owner", true);
        // Photos go into slots 1 and 3 and slot 2 stays empty, so the pager is expected to hold 2
        // pages, not 3.
        ParseFile first = new ParseFile("p1.jpg", jpeg(300, 200));
        ParseFile second = new ParseFile("p2.jpg", jpeg(200, 300));
        first.save();
        second.save();
        Product product = new Product();
        product.setTitle("Brass lamp");
        product.setDescription("Works well");
        product.setPrice(12.5f);
        product.setQuantity(3);
        product.setUsed(0);
        product.setDeleted(false);
        product.setSeller(seller);
        product.setNewPhoto1(first);
        product.setNewPhoto3(second);
        // The Posted line is expected to show this fixed relistedAt rather than the save time, so
        // the expected text stays the same on every run.
        product.setRelistedAt(new Date(1796126400000L));
        product.put("position", new ParseGeoPoint(40.8, -74.0));
        product.save();
        saveLocation();
        // Logged out, the message, report and comment actions must redirect to login.
        ParseUser.logOut();

        ProductDetailsActivity details = start(ProductDetailsActivity.class,
                new Intent().putExtra("product_id", product.getObjectId()));
        // The seller loads after the screen starts; the message button showing marks that point.
        await("seller shown", () -> details.ivSendMessage.getVisibility() == View.VISIBLE);
        assertEquals("Brass lamp", details.tvProductName.getText().toString());
        assertEquals("Condition: New", details.tvCondition.getText().toString());
        assertEquals("Price: $12.5", details.tvPrice.getText().toString());
        assertEquals("Quantity: 3", details.tvQuantity.getText().toString());
        assertEquals("Posted: Dec 01, 2026", details.tvPostedTime.getText().toString());
        assertEquals("Works well", details.tvDescription.getText().toString());
        assertEquals(seller.getUsername(), details.tvSellerName.getText().toString());
        // The expected text is the ParseGeoPoint distance from the saved location to the product
        // position, cut to a whole number with "miles" appended and no space.
        int miles = (int) new ParseGeoPoint(40.7128, -74.006).distanceInMilesTo(new ParseGeoPoint(40.8, -74.0));
        assertEquals(miles + "miles", details.tvDistance.getText().toString());
        assertEquals(2, details.viewPager.getAdapter().getCount());

        // Measuring and laying out the pager at 320x240 makes it create its first page view, which
        // getChildAt(0) needs.
        details.viewPager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        details.viewPager.layout(0, 0, 320, 240);
        details.viewPager.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        assertEquals(View.VISIBLE, details.llImageDetails.getVisibility());
        // Back first closes the photo overlay instead of finishing the screen.
        details.onBackPressed();
        assertEquals(View.GONE, details.llImageDetails.getVisibility());
        assertFalse(details.isFinishing());

        click(details, R.id.iv_share_fb);
        Intent share = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent is wrapped in a chooser; its text must end with the product's web link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.listings.example/product/" + product.getObjectId()));

        for (int action : new int[] {R.id.iv_send_message, R.id.iv_customer_report, R.id.tv_comment}) {
            click(details, action);
            assertEquals(LoginActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        }
        // Logged in as the seller, messaging is refused because the product is the user's own.
        logIn(seller);
        refuses(details, R.id.iv_send_message, "You cannot send a private message to yourself");
        // The refusals that follow depend on the account just signed up being the current user.
        signUp("unverified", false);
        refuses(details, R.id.iv_send_message, "Please verify your email");
        refuses(details, R.id.tv_comment, "Please verify your email");
        signUp("buyer", true);
        click(details, R.id.iv_customer_report);
        Intent report = nextStarted(details);
        assertEquals(CustomerReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(seller.getObjectId(), report.getStringExtra("seller_id"));
        click(details, R.id.tv_comment);
        Intent comments = nextStarted(details);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(product.getObjectId(), comments.getStringExtra("product_id"));

        // The deep link carries the encoded product URL as target_url; the screen has to take the
        // product id from it.
        ProductDetailsActivity linked = start(ProductDetailsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("marketplace://open?target_url=" + Uri.encode("http://www.listings.example/product/" + product.getObjectId()))));
        await("linked product", () -> "Brass lamp".equals(linked.tvProductName.getText().toString()));

        ParseUser.logOut();
        // With empty coordinates the distance shows "0mile", with no plural.
        Prefs.putString("latitude", "");
        Prefs.putString("longitude", "");
        ProductDetailsActivity unplaced = start(ProductDetailsActivity.class, new Intent().putExtra("product_id", product.getObjectId()));
        await("seller shown without a place", () -> unplaced.ivSendMessage.getVisibility() == View.VISIBLE);
        assertEquals("0mile", unplaced.tvDistance.getText().toString());
    }
}
