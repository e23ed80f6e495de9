// Stand-in for yalantis multi-selection (not served here): only the members this app calls; own code.
// The left side: all candidates, kept sorted by compareTo.
package com.yalantis.multiselection.lib.adapter;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

import com.yalantis.multiselection.lib.ComparableWithId;

public abstract class BaseLeftAdapter<T extends ComparableWithId<T>, VH extends RecyclerView.ViewHolder>
        extends BaseAdapter<T, VH> {

    public BaseLeftAdapter(Class<T> clazz) {
    }

    public void setItems(SortedList<T> sorted) {
        items.clear();
        for (int i = 0; i < sorted.size(); i++) items.add(sorted.get(i));
    }

    @Override
    protected int insertPosition(T item) {
        int position = 0;
        while (position < items.size() && items.get(position).compareTo(item) <= 0) position++;
        return position;
    }
}
