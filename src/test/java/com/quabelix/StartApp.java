/*
 * Prints the first screen instead of asserting anything. It grants both location permissions,
 * enables the GPS provider, starts the launcher activity, feeds it one location fix and waits
 * until the product list has loaded or the empty message shows. Then it prints the title, the
 * empty message if visible, one line per product row with name, price, location and description,
 * and the labels of the menu items.
 */
package com.quabelix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.quabelix.activity.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app as a phone with its location on would, opens the
 * launcher screen against the local backend and prints what it shows. Run it alone, with -Dtest.
 */
public class StartApp extends AppTestCase {

    @Test
    public void printFirstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the enabled provider are set before the activity starts, so it finds
        // location already allowed and on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Coordinates come from the latitude and longitude system properties, falling back to the
        // defaults here; a non-numeric value makes parseDouble throw NumberFormatException.
        fix.setLatitude(Double.parseDouble(System.getProperty("latitude", "40.7128")));
        fix.setLongitude(Double.parseDouble(System.getProperty("longitude", "-74.0060")));

        MainActivity main = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The fix is simulated only after start, so the activity is already running when it
        // arrives.
        shadowOf(locationManager).simulateLocation(fix);
        ListView list = (ListView) main.findViewById(R.id.lv_products);
        // Both parts must hold: the progress bar is gone, and the screen shows either rows or the
        // no-product message.
        await("the product list", () -> main.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE
                && (list.getCount() > 0 || main.findViewById(R.id.tv_no_product).getVisibility() == View.VISIBLE));

        System.out.println("== " + ((TextView) main.findViewById(R.id.tv_title)).getText());
        if (main.findViewById(R.id.tv_no_product).getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) main.findViewById(R.id.tv_no_product)).getText());
        }
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built straight from the adapter with no view to reuse, so every item is
            // printed even if the ListView has not laid it out.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("- " + text(row, R.id.tv_name) + " | " + text(row, R.id.tv_price) + " | "
                    + text(row, R.id.tv_location) + " | " + text(row, R.id.tv_description));
        }
        // Menu items are searched from the window's decor view, so they are found whether or not
        // the sliding menu is open.
        System.out.println("menu: " + text(main.getWindow().getDecorView(), R.id.menu_listing) + ", "
                + text(main.getWindow().getDecorView(), R.id.menu_sell) + ", "
                + text(main.getWindow().getDecorView(), R.id.menu_messages) + ", "
                + text(main.getWindow().getDecorView(), R.id.menu_profile) + ", "
                + text(main.getWindow().getDecorView(), R.id.menu_about) + ", "
                + text(main.getWindow().getDecorView(), R.id.menu_logout));
    }

    /**
     * Assumes the id exists and is a TextView; otherwise the call throws a NullPointerException or
     * a ClassCastException.
     */
    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
