/*
 * Collects search settings for SearchFilter through chainable setters that return this. The
 * SearchFilter constructor reads these package-private fields directly. Fields left unset keep
 * Java defaults (0, false or null).
 */
package com.quabelix.model;

public class SearchFilterBuilder {
    float price;
    String keyword;
    boolean favorite;
    ItemCondition condition;
    LocationScope range;
    boolean[] categories;
    String zipCode;

    public SearchFilter build() {
        return new SearchFilter(this);
    }

    public SearchFilterBuilder setPrice(float price) {
        this.price = price;
        return this;
    }

    public SearchFilterBuilder setRange(LocationScope range) {
        this.range = range;
        return this;
    }

    public SearchFilterBuilder setCondition(ItemCondition itemCondition) {
        this.condition = itemCondition;
        return this;
    }

    public SearchFilterBuilder setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchFilterBuilder setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public SearchFilterBuilder setCategories(boolean[] categories) {
        // The array is stored by reference, and SearchFilter keeps that same reference, so later
        // changes by the caller show in the built filter.
        this.categories = categories;
        return this;
    }

    public SearchFilterBuilder setZipCode(String zip) {
        this.zipCode = zip;
        return this;
    }
}
