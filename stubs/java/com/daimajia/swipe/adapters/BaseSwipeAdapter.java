/*
 * Each getView call registers this adapter as the row's open listener and remembers that row, so
 * that in Single mode onOpen can close every other open remembered row.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the swipe library's adapter: a row is built by generateView, bound by fillValues,
 * and its SwipeLayout found by getSwipeLayoutResourceId. In Single mode opening a row closes the
 * others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeLayout.OpenListener {
    private Attributes.Mode mode = Attributes.Mode.Multiple;
    private final Set<SwipeLayout> rows = new HashSet<SwipeLayout>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView == null ? generateView(position, parent) : convertView;
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setOpenListener(this);
        rows.add(swipeLayout);
        fillValues(position, v);
        return v;
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        if (mode == Attributes.Mode.Single) {
            for (SwipeLayout row : rows) {
                if (row != layout && row.isOpen()) {
                    row.close();
                }
            }
        }
    }
}
