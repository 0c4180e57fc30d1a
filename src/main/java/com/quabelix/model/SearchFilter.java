/*
 * Holds the user's search settings and stores them with Gson as one JSON string under the filter
 * key of the default SharedPreferences. Instances come from SearchFilterBuilder. save writes this
 * filter, and load reads it back or returns null when nothing was stored. ensureSaved overwrites
 * the stored filter with builder defaults but carries over its range.
 */
package com.quabelix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SearchFilter {
    /**
     * The SerializedName keys fix the stored JSON field names. Renaming them would stop filters
     * saved earlier from loading those values.
     */
    @SerializedName("price")
    private float price;

    @SerializedName("isFavorite")
    private boolean favorite;

    @SerializedName("range")
    private LocationScope range;

    @SerializedName("condition")
    private ItemCondition condition;

    @SerializedName("keyword")
    private String keyword;

    /**
     * One flag per category; null when the builder never set it.
     */
    @SerializedName("categories")
    private boolean[] categories;

    @SerializedName("zipCode")
    private String zipCode;

    public SearchFilter(SearchFilterBuilder builder) {
        price = builder.price;
        favorite = builder.favorite;
        keyword = builder.keyword;
        zipCode = builder.zipCode;
        condition = builder.condition;
        categories = builder.categories;
        range = builder.range;
    }

    public static SearchFilter load(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sp.getString("filter", null);

        if (json != null) {
            return new Gson().fromJson(json, SearchFilter.class);
        }

        return null;
    }

    /**
     * Saves a default search filter, keeping the range of the stored filter (Country if there is none)
     */
    public static void ensureSaved(Context context) {
        SearchFilter saved = load(context);
        // A fresh builder yields price 0, favorite false, and null keyword, condition, categories,
        // zip code and range. Every stored setting except range is therefore reset.
        SearchFilter filter = new SearchFilterBuilder().build();

        if (saved != null) {
            filter.setRange(saved.getRange());
        } else {
            filter.setRange(LocationScope.Country);
        }
        String json = new Gson().toJson(filter);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("filter", json);
        // commit writes synchronously, so a load right after it sees the new value.
        editor.commit();
    }

    public void setRange(LocationScope range) {
        this.range = range;
    }

    public boolean[] getCategories() {
        return categories;
    }

    public float getPrice() {
        return price;
    }

    public void save(Context context) {
        String json = new Gson().toJson(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("filter", json);
        editor.commit();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public ItemCondition getCondition() {
        return condition;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getZipCode() {
        return zipCode;
    }

    public LocationScope getRange() {
        return range;
    }
}
