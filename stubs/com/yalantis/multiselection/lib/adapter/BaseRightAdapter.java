// Stand-in for yalantis multi-selection (not served here): only the members this app calls; own code.
// The right side: the selected items in the order they were chosen (the caller may reorder getItems()).
package com.yalantis.multiselection.lib.adapter;

import android.support.v7.widget.RecyclerView;

import com.yalantis.multiselection.lib.ComparableWithId;

public abstract class BaseRightAdapter<T extends ComparableWithId<T>, VH extends RecyclerView.ViewHolder>
        extends BaseAdapter<T, VH> {

    @Override
    protected int insertPosition(T item) {
        return items.size();
    }
}
