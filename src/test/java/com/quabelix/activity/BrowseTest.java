/*
 * Drives the main product list, its location panel, the search screen and the favourite box on
 * each row, all under Robolectric. Each test saves products with Parse and then polls activity
 * fields until the asynchronous loads land. Stored rows are checked afterwards through query. Most
 * tests call place and location first, because the list follows the current country, as the last
 * step of the first test shows by switching to an empty one. A unique country name keeps each
 * test's products apart from other tests.
 */
package com.quabelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quabelix.AppTestCase;
import com.quabelix.R;
import com.quabelix.model.Product;
import com.quabelix.model.UserProfile;
import com.quabelix.util.Prefs;
import com.quabelix.view.CategoryView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The product list, location, the search filter and favourites. */
public class BrowseTest extends AppTestCase {

    /**
     * Builds an unsaved product with fixed defaults: price 10, used 0, quantity 1, category 1, not
     * deleted. A test then changes only the field that its ordering or filter depends on. The
     * country is put as a raw key, and the relistedAt epoch millis decide its place in the list.
     */
    static Product product(String title, String country, long relistedAt) {
        Product product = new Product();
        product.setTitle(title);
        product.setDescription("about " + title);
        product.setPrice(10);
        product.setUsed(0);
        product.setQuantity(1);
        product.setCategory(1);
        product.setDeleted(false);
        product.put("country", country);
        product.setRelistedAt(new Date(relistedAt));
        return product;
    }

    /**
     * Copies the titles in list order, so both order and membership can be asserted. It reads
     * main.products directly, so call it only once a load has settled.
     */
    static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<String>();
        for (Product product : main.products) {
            titles.add(product.getTitle());
        }
        return titles;
    }

    static void loaded(MainActivity main) throws Exception {
        // Both signs of a load must be clear. Checking only the flag or only the progress bar
        // could pass in the moment between their two updates.
        await("products loaded", () -> !main.isLoading && main.progressBar.getVisibility() == View.GONE);
    }

    /** Loaded, and still so after a moment, so that a second load in flight has landed too. */
    static void settled(MainActivity main) throws Exception {
        loaded(main);
        // A refresh started before the first one returned can still replace the list during this
        // pause. The second check then waits for that load as well.
        Thread.sleep(1000);
        loaded(main);
    }

    @Test
    public void listsThePlacesProductsNewestRelistedFirstAPageAtATime() throws Exception {
        String country = unique("Land");
        place(country, "State", "Town", "10001");
        long now = System.currentTimeMillis();
        List<Product> products = new ArrayList<Product>();
        // Makes 101 products one second apart, all in the past: item0 at now minus 200000 ms,
        // item100 at now minus 100000 ms. Newest first, a 100-row page ends at item1, so item0 can
        // only arrive with the second page.
        for (int i = 0; i < 101; i++) {
            products.add(product("item" + i, country, now - 200000 + i * 1000));
        }
        // This product is the newest of all but deleted, and the next one sits in another country.
        // Both would sort first, so their absence shows that both filters apply.
        Product gone = product("gone", country, now);
        gone.setDeleted(true);
        products.add(gone);
        products.add(product("elsewhere", unique("Other"), now));
        ParseObject.saveAll(products);
        saveLocation();
        location(false);

        MainActivity main = start(MainActivity.class, new Intent());
        await("first page", () -> main.products.size() == 100);
        assertEquals("item100", main.products.get(0).getTitle());
        assertFalse(titles(main).contains("gone") || titles(main).contains("elsewhere"));

        // Nothing lays the view out in a test. Selecting the last row and forcing a layout lets
        // the list reach its end and ask for the next page.
        main.lvProducts.setSelection(99);
        main.lvProducts.layout(0, 0, 320, 480);
        await("second page", () -> main.products.size() == 101);
        assertEquals("item0", main.products.get(100).getTitle());

        // This product is newer than everything saved before, so after a refresh it must head the
        // list.
        product("fresh", country, now + 1000).save();
        // Two refreshes in a row: once settled, the list must hold exactly one page of 100 rows,
        // not 200 and not the 101 from before. A refresh starts again from the first page.
        main.onRefresh();
        main.onRefresh();
        await("refreshed", () -> main.products.size() >= 100 && "fresh".equals(main.products.get(0).getTitle()));
        settled(main);
        assertEquals(100, main.products.size());

        // Switching to a fresh, empty country and refreshing must clear the list and show the
        // empty-list message.
        place(unique("Empty"), "State", "Town", "10001");
        main.onRefresh();
        loaded(main);
        assertEquals(0, main.products.size());
        assertEquals(View.VISIBLE, main.tvNoProduct.getVisibility());
    }

    @Test
    public void aFixIsSavedAndWithoutLocationThePanelLeadsToTheSettings() throws Exception {
        UserProfile user = signUp("located", true);
        String country = unique("Land");
        place(country, "State", "Town", "10001");
        long now = System.currentTimeMillis();
        ParseObject.saveAll(Arrays.asList(product("cup", country, now), product("plate", country, now - 1000)));
        // With location reported off and no saved position, the settings panel shows and the
        // iv_right button stays hidden.
        location(false);
        // setup takes the activity through create, start and resume. The controller is kept so the
        // activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.llLocationService.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_right).getVisibility());
        click(main, R.id.btn_location_settings);
        // Settings is started for a result, and its intent is kept so that a result can be
        // delivered back against it.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Permissions and location are turned on before the cancelled result arrives. The return
        // path then finds a working provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        location(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The same fix goes to both the GPS and the network provider, so it arrives whichever one
        // the activity listens to.
        shadowOf(manager).simulateLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(manager).simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The fix is stored in Prefs as the strings "51.5" and "-0.12". The user row gets a
        // position whose latitude is compared with a 0.0001 tolerance.
        await("fix saved", () -> "51.5".equals(Prefs.getString("latitude", "")));
        assertEquals("-0.12", Prefs.getString("longitude", ""));
        String where = "{\"objectId\":\"" + user.getObjectId() + "\"}";
        await("position saved", () -> query("_User", where).getJSONObject(0).has("position"));
        assertEquals(51.5, query("_User", where).getJSONObject(0).getJSONObject("position").getDouble("latitude"), 0.0001);

        await("listed", () -> main.products.size() == 2);
        // Returning from settings again, while paused and then resumed, can start more than one
        // reload. After settling, the list must still read cup then plate, newest first, with no
        // duplicates.
        click(main, R.id.btn_location_settings);
        controller.pause();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        settled(main);
        assertEquals(Arrays.asList("cup", "plate"), titles(main));
    }

    @Test
    public void theSearchFilterIsSavedAppliedAndShownAgain() throws Exception {
        UserProfile user = signUp("searcher", true);
        String country = unique("Land");
        place(country, "State", "Town", "10001");
        long now = System.currentTimeMillis();
        // The match passes every filter: price 15 is at most 20, it is new, its title has the
        // keyword, its zip is 20002, its category is 2 and the user has it as a favourite. Each of
        // the other six products fails exactly one of these.
        Product match = product("old kettle", country, now);
        match.setPrice(15);
        match.setCategory(2);
        match.put("postalCode", "20002");
        match.put("favoritors", Arrays.asList(user.getObjectId()));
        Product notFavourite = product("kettle two", country, now);
        notFavourite.setCategory(2);
        notFavourite.put("postalCode", "20002");
        Product dear = product("dear kettle", country, now);
        dear.setPrice(25);
        Product used = product("used kettle", country, now);
        used.setUsed(1);
        Product otherWord = product("old lamp", country, now);
        Product otherZip = product("far kettle", country, now);
        otherZip.put("postalCode", "30003");
        Product otherCategory = product("red kettle", country, now);
        otherCategory.setCategory(3);
        // Gives the five other products the match's category, zip and favoritor, then re-applies
        // the two exceptions. Each one then differs from the match in a single field.
        for (Product product : Arrays.asList(dear, used, otherWord, otherZip, otherCategory)) {
            product.setCategory(product == otherCategory ? 3 : 2);
            product.put("postalCode", product == otherZip ? "30003" : "20002");
            product.put("favoritors", Arrays.asList(user.getObjectId()));
        }
        ParseObject.saveAll(Arrays.asList(match, notFavourite, dear, used, otherWord, otherZip, otherCategory));
        saveLocation();
        location(false);

        MainActivity main = start(MainActivity.class, new Intent());
        loaded(main);
        assertEquals(7, main.products.size());
        click(main, R.id.iv_right);
        // The started intent is kept for two uses: delivering the search result to main, and
        // reopening the search screen to check the saved filter.
        Intent searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity search = start(SearchActivity.class, searchIntent);
        // A lone decimal point is not a number, so submitting is refused with a message.
        type(search, R.id.edt_price, ".");
        refuses(search, R.id.btn_submit, "Please enter a valid price");
        type(search, R.id.edt_price, "20");
        click(search, R.id.cb_favorite);
        click(search, R.id.rbtn_new);
        type(search, R.id.edt_keyword, "kettle");
        type(search, R.id.edt_zip_code, "20002");
        click(search, R.id.rbtn_country);
        ((CategoryView) search.findViewById(R.id.category_view)).getChildAt(1).performClick();
        click(search, R.id.btn_submit);
        assertTrue(search.isFinishing());
        // Search has finished. Handing its result code to main makes main reload with the saved
        // filter.
        shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(), null);
        loaded(main);
        assertEquals(Arrays.asList("old kettle"), titles(main));

        SearchActivity again = start(SearchActivity.class, searchIntent);
        // Reopening the screen shows the stored filter. The price comes back as "20.0" because it
        // is kept as a number.
        assertEquals("20.0", again.priceField.getText().toString());
        assertTrue(again.favoriteCheckBox.isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbtn_new)).isChecked());
        assertEquals("kettle", again.keywordField.getText().toString());
        assertEquals("20002", again.zipCodeField.getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rbtn_country)).isChecked());
        assertTrue(again.categoryView.getCategories().get(1).isSelected());
        assertFalse(again.categoryView.getCategories().get(0).isSelected());

        // Once signed out, ticking the favourite box is refused with a toast and the box stays
        // unticked.
        ParseUser.logOut();
        SearchActivity signedOut = start(SearchActivity.class, searchIntent);
        click(signedOut, R.id.cb_favorite);
        assertFalse(signedOut.favoriteCheckBox.isChecked());
        assertEquals("Please log in to enable this", toast());
    }

    @Test
    public void tickingTheFavouriteBoxStoresAndRemovesTheUser() throws Exception {
        UserProfile user = signUp("fan", true);
        String country = unique("Land");
        place(country, "State", "Town", "10001");
        Product product = product("liked", country, System.currentTimeMillis());
        product.save();
        saveLocation();
        location(false);

        MainActivity main = start(MainActivity.class, new Intent());
        await("listed", () -> main.products.size() == 1);
        // Builds row 0 straight from the adapter, so its checkbox can be clicked without
        // scrolling.
        View row = main.lvProducts.getAdapter().getView(0, null, main.lvProducts);
        CheckBox favourite = (CheckBox) row.findViewById(R.id.cb_favorite);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();
        String where = "{\"objectId\":\"" + product.getObjectId() + "\"}";
        // The null check is needed because favoritors does not exist until the first tick stores
        // it.
        await("favourite stored", () -> query("Products", where).getJSONObject(0).optJSONArray("favoritors") != null
                && query("Products", where).getJSONObject(0).getJSONArray("favoritors").length() == 1);
        assertEquals(user.getObjectId(), query("Products", where).getJSONObject(0).getJSONArray("favoritors").getString(0));
        favourite.performClick();
        // Unticking leaves favoritors as an empty array, not absent, so its length is polled.
        await("favourite removed", () -> query("Products", where).getJSONObject(0).getJSONArray("favoritors").length() == 0);
    }
}
