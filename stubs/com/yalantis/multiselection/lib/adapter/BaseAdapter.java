// Stand-in for yalantis multi-selection (not served here): the list both sides share; own code.
package com.yalantis.multiselection.lib.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.yalantis.multiselection.lib.ComparableWithId;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T extends ComparableWithId<T>, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected List<T> items = new ArrayList<>();

    /** Where add puts a new item. */
    protected abstract int insertPosition(T item);

    public List<T> getItems() {
        return items;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public T removeItemAt(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /** Adds item; with hide the list is not told, the caller refreshes it. */
    public void add(T item, boolean hide) {
        int position = insertPosition(item);
        items.add(position, item);
        if (!hide) notifyItemInserted(position);
    }

    public void addAll(List<T> list) {
        for (T item : list) add(item, true);
        notifyDataSetChanged();
    }

    public int indexOf(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == id) return i;
        }
        return -1;
    }

    public T removeItemWithId(long id) {
        int index = indexOf(id);
        return index < 0 ? null : removeItemAt(index);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
