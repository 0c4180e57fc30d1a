/*
 * Holds a product row's child views so ProductListAdapter finds them once per inflated row and
 * reuses them through the view tag.
 */
package com.quabelix.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

class ProductViewHolder {

    ImageView photo;
    AVLoadingIndicatorView progressBar;
    TextView name;
    TextView description;
    TextView price;
    TextView location;
    CheckBox favorite;

}
