/*
 * Keeps a selectable label in step with a TextView: each click flips the selected flag and
 * switches the text between the primary green and gray colors. bindView must run before setLabel
 * or setSelected, because both dereference textView.
 */
package com.quabelix.model;

import android.view.View;
import android.widget.TextView;

import com.quabelix.R;

public class ToggleLabel {
    private String label;
    private int rank;
    boolean selected;
    private TextView textView;

    public ToggleLabel(String label, int rank, boolean selected) {
        this.label = label;
        this.rank = rank;
        this.selected = selected;
    }

    public void bindView(final TextView v) {
        this.textView = v;
        // The view starts gray whatever the initial selected value is. Only a click or setSelected
        // changes the color.
        this.textView.setTextColor(v.getContext().getResources().getColor(R.color.gray));

        this.textView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The listener uses the captured v, so it keeps driving the view it was bound to
                // even if bindView is later called with another view.
                selected = !selected;
                v.setSelected(selected);
                if (selected) {
                    v.setTextColor(v.getContext().getResources().getColor(R.color.primary_green));
                } else {
                    v.setTextColor(v.getContext().getResources().getColor(R.color.gray));
                }
            }
        });
    }

    public void setLabel(String value) {
        this.label = value;
        this.textView.setText(value);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        textView.setSelected(selected);
        if (selected) {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.primary_green));
        } else {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.gray));
        }
    }

    public boolean isSelected() {
        return selected;
    }
}
