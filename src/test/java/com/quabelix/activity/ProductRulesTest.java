/*
 * Checks the rules behind browsing and selling. Product helpers cover expiry, photo URLs, the
 * condition code, nearness, location names and favourites. It also checks the saved search filter,
 * and the page callback that filters a loaded page into MainActivity's list. Further checks cover
 * the uploader that saves photos into product slots, and the bitmap compression that limits width.
 * Most checks work on objects in memory, and only the upload is awaited from the backend.
 */
package com.quabelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.quabelix.AppTestCase;
import com.quabelix.model.ItemCondition;
import com.quabelix.model.LocationScope;
import com.quabelix.model.Product;
import com.quabelix.model.SearchFilter;
import com.quabelix.model.SearchFilterBuilder;
import com.quabelix.model.UserProfile;
import com.quabelix.util.BitmapUtils;
import com.quabelix.util.ProductImageUploader;
import com.quabelix.view.ImageViewWithImageInfo;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules browsing and selling rest on: products, the saved filter, list filtering, uploads. */
public class ProductRulesTest extends AppTestCase {

    /**
     * Saved before use, so the product tests can read its URL.
     */
    static ParseFile file(String name) throws ParseException {
        ParseFile file = new ParseFile(name, new byte[] {1, 2, 3});
        file.save();
        return file;
    }

    @Test
    public void productRulesForExpiryPhotosConditionDistancePlaceAndFavourites() throws Exception {
        UserProfile user = signUp("rules", true);
        Product product = new Product();
        product.setTitle("rules");
        product.save();
        // A product never relisted is not expired. Relisted six days ago it is, and four days ago
        // it is not, so the cutoff lies between them.
        assertFalse(product.isExpired());
        product.setRelistedAt(new Date(System.currentTimeMillis() - 6L * 86400000L));
        assertTrue(product.isExpired());
        product.setRelistedAt(new Date(System.currentTimeMillis() - 4L * 86400000L));
        assertFalse(product.isExpired());

        assertEquals("", product.getFirstPhotoUrl());
        assertEquals("", product.getAllPhotoUrls());
        ParseFile second = file("2.jpg");
        ParseFile fourth = file("4.jpg");
        product.setNewPhoto2(second);
        product.setNewPhoto4(fourth);
        // Empty slots are skipped: with only slots 2 and 4 filled, slot 2 is the first photo. All
        // URLs are joined with "&&&".
        assertEquals(second.getUrl(), product.getFirstPhotoUrl());
        assertEquals(second.getUrl() + "&&&" + fourth.getUrl(), product.getAllPhotoUrls());

        product.setUsed(0);
        // The stored flag and the code run opposite ways: used 0 is New with code 2, and used 1 is
        // Used with code 1.
        assertEquals(ItemCondition.New.name(), product.getConditionName());
        assertEquals(2, product.getConditionCode());
        product.setUsed(1);
        assertEquals(ItemCondition.Used.name(), product.getConditionName());
        assertEquals(1, product.getConditionCode());

        // Without a position a product is never nearby. About 0.2 degrees of latitude (roughly 14
        // miles) counts as nearby, while 1.3 degrees (roughly 90 miles) does not.
        assertFalse(product.isNearby("40.7", "-74.0"));
        product.put("position", new ParseGeoPoint(40.9, -74.0));
        assertTrue(product.isNearby("40.7", "-74.0"));
        assertFalse(product.isNearby("42.0", "-74.0"));
        // Geocoding from strings sets the position from the given coordinates.
        product.geocodeLocation(RuntimeEnvironment.getApplication(), "12.5", "-30.25");
        assertEquals(12.5, product.getParseGeoPoint("position").getLatitude(), 0);

        product.put("country", "Utopia");
        // The most specific known place is named. The country is used alone. The county wins over
        // the admin area, and the town wins over both and over the sublocality.
        assertEquals("Utopia", product.getLocationName());
        product.put("adminArea", "North");
        product.put("subAdminArea", "County");
        assertEquals("County", product.getLocationName());
        product.put("sublocality", "Quarter");
        product.put("locality", "Town");
        assertEquals("Town", product.getLocationName());

        assertFalse(product.isFavorited());
        // Adding the same id twice keeps one entry, in first-added order, and isFavorited follows
        // whether the current user is listed.
        product.addFavorite(user.getObjectId());
        product.addFavorite(user.getObjectId());
        product.addFavorite("other");
        assertEquals(Arrays.asList(user.getObjectId(), "other"), product.loadFavorites());
        assertTrue(product.isFavorited());
        product.removeFavorite(user.getObjectId());
        // Removing an id that is not there changes nothing.
        product.removeFavorite("nobody");
        assertEquals(Collections.singletonList("other"), product.loadFavorites());
        assertFalse(product.isFavorited());
    }

    @Test
    public void theSearchFilterIsSavedLoadedAndKeptToItsRange() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored until a filter is saved, and ensureSaved then writes a default with
        // country range.
        assertNull(SearchFilter.load(context));
        SearchFilter.ensureSaved(context);
        assertEquals(LocationScope.Country, SearchFilter.load(context).getRange());

        new SearchFilterBuilder().setPrice(20).setFavorite(true).setCondition(ItemCondition.Used).setKeyword("lamp")
                .setZipCode("12345").setRange(LocationScope.Town).setCategories(new boolean[] {true, false}).build().save(context);
        SearchFilter saved = SearchFilter.load(context);
        assertEquals(20f, saved.getPrice(), 0f);
        assertTrue(saved.isFavorite());
        assertEquals(ItemCondition.Used, saved.getCondition());
        assertEquals("lamp", saved.getKeyword());
        assertEquals("12345", saved.getZipCode());
        assertTrue(saved.getCategories()[0] && !saved.getCategories()[1]);

        // With a filter already saved, ensureSaved keeps its range but clears the price, favourite
        // and keyword.
        SearchFilter.ensureSaved(context);
        SearchFilter reset = SearchFilter.load(context);
        assertEquals(LocationScope.Town, reset.getRange());
        assertEquals(0f, reset.getPrice(), 0f);
        assertFalse(reset.isFavorite());
        assertNull(reset.getKeyword());
    }

    @Test
    public void theListKeepsFavouritesAndNearbyProductsForCityAndStopsAfterAnEmptyPage() throws Exception {
        UserProfile user = signUp("lister", true);
        location(false);
        MainActivity main = start(MainActivity.class, new Intent());
        Product nearFavourite = new Product();
        nearFavourite.put("position", new ParseGeoPoint(40.72, -74.0));
        nearFavourite.put("favoritors", Arrays.asList(user.getObjectId()));
        Product farFavourite = new Product();
        farFavourite.put("position", new ParseGeoPoint(42.5, -74.0));
        farFavourite.put("favoritors", Arrays.asList(user.getObjectId()));
        Product near = new Product();
        near.put("position", new ParseGeoPoint(40.71, -74.0));

        SearchFilter city = new SearchFilterBuilder().setFavorite(true).setRange(LocationScope.City).build();
        // A successful page advances currentPage by one, from 1 to 2 here.
        main.currentPage = 1;
        // With the filtering flag set, a favourites filter with city range keeps only favourites
        // near 40.7, -74.0: the far favourite and the non-favourite are dropped.
        new MainActivity.ProductPageCallback(main, true, city, "40.7", "-74.0").done(Arrays.asList(nearFavourite, farFavourite, near), null);
        assertEquals(Arrays.asList(nearFavourite), main.products);
        assertEquals(2, main.currentPage);

        main.products.clear();
        SearchFilter country = new SearchFilterBuilder().setFavorite(true).setRange(LocationScope.Country).build();
        // Country range keeps every favourite whatever the distance.
        new MainActivity.ProductPageCallback(main, true, country, "40.7", "-74.0").done(Arrays.asList(nearFavourite, farFavourite, near), null);
        assertEquals(Arrays.asList(nearFavourite, farFavourite), main.products);

        main.products.clear();
        new MainActivity.ProductPageCallback(main, true, city, "40.7", "-74.0").done(Arrays.asList(farFavourite), null);
        // When filtering leaves nothing, the no-product text is shown.
        assertEquals(View.VISIBLE, main.tvNoProduct.getVisibility());

        main.products.clear();
        // With the flag false, the page is added as it comes, unfiltered.
        new MainActivity.ProductPageCallback(main, false, city, "40.7", "-74.0").done(Arrays.asList(farFavourite, near), null);
        assertEquals(Arrays.asList(farFavourite, near), main.products);
        assertFalse(main.noMoreProducts);
        // An empty page marks the list as having no more products.
        new MainActivity.ProductPageCallback(main, true, city, "40.7", "-74.0").done(Collections.<Product>emptyList(), null);
        assertTrue(main.noMoreProducts);

        int page = main.currentPage;
        // A failed load shows the error text, keeps the page number and clears the loading flag so
        // another load can start.
        new MainActivity.ProductPageCallback(main, true, city, "40.7", "-74.0").done(null, new ParseException(100, "offline"));
        assertEquals("offline", toast());
        assertEquals(page, main.currentPage);
        assertFalse(main.isLoading);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsFillTheSlotsInOrderAndPhotosAreScaledTo800Wide() throws Exception {
        signUp("uploader", true);
        ImageViewWithImageInfo[] views = new ImageViewWithImageInfo[4];
        for (int i = 0; i < 4; i++) {
            views[i] = new ImageViewWithImageInfo(RuntimeEnvironment.getApplication());
        }
        // Only views 0 and 2 hold data, so only slots 1 and 3 are expected to be saved, with no
        // shifting into empty slots.
        views[0].setImageData(new byte[] {1});
        views[2].setImageData(new byte[] {3});
        Product product = new Product();
        product.setTitle(unique("slots"));
        ProductImageUploader.getInstance().uploadImages(product, views);
        String where = "{\"title\":\"" + product.getTitle() + "\"}";
        // Waits until the product is saved and has a relist time.
        await("uploaded and relisted", () -> query("Products", where).length() == 1
                && query("Products", where).getJSONObject(0).has("relistedAt"));
        JSONObject saved = query("Products", where).getJSONObject(0);
        assertTrue(saved.has("newPhoto1") && saved.has("newPhoto3"));
        assertFalse(saved.has("newPhoto2") || saved.has("newPhoto4"));

        // 1600 by 1200 scales to 800 by 600, keeping the ratio. 100 wide is left as is. 1000 by 10
        // still comes out 800 wide.
        byte[] large = BitmapUtils.compressBitmap(Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888));
        Bitmap scaled = BitmapFactory.decodeByteArray(large, 0, large.length);
        assertEquals(800, scaled.getWidth());
        assertEquals(600, scaled.getHeight());
        byte[] small = BitmapUtils.compressBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertEquals(100, BitmapFactory.decodeByteArray(small, 0, small.length).getWidth());
        byte[] wide = BitmapUtils.compressBitmap(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        assertEquals(800, BitmapFactory.decodeByteArray(wide, 0, wide.length).getWidth());
        // A null bitmap gives null rather than bytes.
        assertNull(BitmapUtils.compressBitmap(null));
    }
}
