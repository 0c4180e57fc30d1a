/*
 * Fields are private, set only in the constructor and only read afterwards. No argument is
 * checked, so any of them may be null.
 */
package com.quabelix.model;

/**
 * A reverse-geocoded place. The product query scopes by its country, admin area or locality; the
 * city and postal code are taken but not kept.
 */
public class Place {
    private String country;
    private String adminArea;
    private String locality;

    public Place(String country, String adminArea, String city, String locality, String postalCode) {
        this.country = country;
        this.adminArea = adminArea;
        this.locality = locality;
    }

    public String getCountry() {
        return country;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getLocality() {
        return locality;
    }
}
