/*
 * Reverse-geocodes a latitude and longitude given as strings into a Place, using the device
 * Geocoder with the default locale. Only the first match is used, and null is returned when
 * nothing matches or the lookup throws IOException.
 */
package com.quabelix.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.quabelix.model.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressLookup {

    public static Place getAddressFromLocation(Context context, String lat, String lng){

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Double.parseDouble throws NumberFormatException for non-numeric text, and only
            // IOException is caught here.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);

            if (addresses != null && !addresses.isEmpty()) {

                String countryName = addresses.get(0).getCountryName();
                String stateName = addresses.get(0).getAdminArea();
                String cityName = addresses.get(0).getLocality();
                String postCode = addresses.get(0).getPostalCode();

                Place place = new Place(countryName, stateName, cityName, cityName, postCode);
                return place;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
