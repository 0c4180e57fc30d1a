/*
 * The constructor builds one TextView per category name after index 0 and binds each to a
 * ToggleLabel, keeping the labels in display order. The other methods only change the labels'
 * selected state. getCategories returns the live list, so callers see later selections.
 */
package com.quabelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelix.R;
import com.quabelix.model.ToggleLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Category picker of the search screen. It shows one toggle label per category of the list the
 * add-product spinner offers, without its "select" entry, so label i stands for category i + 1.
 */
public class CategoryView extends LinearLayout {

    private List<ToggleLabel> categories = new ArrayList<ToggleLabel>();

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] names = getResources().getStringArray(R.array.categories);
        // Example: with five names, four labels are made, carrying 1 through 4 as their second
        // argument.
        for (int i = 1; i < names.length; i++) {
            TextView textView = new TextView(context);
            // The padding is in raw pixels and is not scaled by density.
            textView.setPadding(0, 16, 0, 16);
            addView(textView);
            ToggleLabel label = new ToggleLabel(names[i], i, false);
            label.bindView(textView);
            label.setLabel(names[i]);
            categories.add(label);
        }
    }

    public List<ToggleLabel> getCategories() {
        return categories;
    }

    /**
     * Selects label i when selection[i] is true; labels past the end of the array are left as
     * they are.
     */
    public void setSelection(boolean[] selection) {
        // Example: a 10-entry array with 4 labels sets labels 0 to 3 from entries 0 to 3 and
        // ignores the rest; a shorter array leaves the remaining labels unchanged.
        for (int i = 0; i < selection.length && i < categories.size(); i++) {
            categories.get(i).setSelected(selection[i]);
        }
    }

    public void selectAll() {
        for (ToggleLabel label : categories) {
            label.setSelected(true);
        }
    }

    public void deselectAll() {
        for (ToggleLabel label : categories) {
            label.setSelected(false);
        }
    }
}
