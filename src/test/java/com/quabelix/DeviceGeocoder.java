/*
 * Robolectric shadow for Geocoder: set stores one address, and every reverse lookup returns it
 * whatever coordinates or limit are asked, or an empty list before any set.
 */
package com.quabelix;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoding service: every lookup finds the one place a test has set, if any. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static final List<Address> places = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy, so a caller that edits the result leaves the stored place as it was.
        return new ArrayList<Address>(places);
    }

    static void set(String country, String adminArea, String locality, String postalCode) {
        Address address = new Address(Locale.US);
        address.setCountryName(country);
        address.setAdminArea(adminArea);
        address.setLocality(locality);
        address.setPostalCode(postalCode);
        // Clearing first keeps at most one place, so each set replaces the last.
        places.clear();
        places.add(address);
    }
}
