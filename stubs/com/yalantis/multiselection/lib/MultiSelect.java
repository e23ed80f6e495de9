// Stand-in for yalantis multi-selection (not served here): only the members this app calls; own code.
// Shows the left list (candidates) and the right list (selected) side by side in the mounted container.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelect<T extends ComparableWithId<T>> {
    private final BaseLeftAdapter<T, ?> left;
    private final BaseRightAdapter<T, ?> right;
    private final RecyclerView recyclerLeft;
    private final RecyclerView recyclerRight;

    MultiSelect(Context context, ViewGroup container, float sidebarWidthDp,
                BaseLeftAdapter<T, ?> left, BaseRightAdapter<T, ?> right) {
        this.left = left;
        this.right = right;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        recyclerLeft = list(context, left);
        recyclerRight = list(context, right);
        recyclerRight.setMinimumWidth((int) (sidebarWidthDp * context.getResources().getDisplayMetrics().density));
        row.addView(recyclerLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        row.addView(recyclerRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static RecyclerView list(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);
        return recycler;
    }

    public RecyclerView getRecyclerLeft() {
        return recyclerLeft;
    }

    public RecyclerView getRecyclerRight() {
        return recyclerRight;
    }

    /** Moves the left item at position to the end of the right list. */
    public void select(int position) {
        if (position < 0 || position >= left.getItemCount()) return;
        right.add(left.removeItemAt(position), false);
    }

    /** Moves the right item at position back to its sorted place in the left list. */
    public void deselect(int position) {
        if (position < 0 || position >= right.getItemCount()) return;
        left.add(right.removeItemAt(position), false);
    }

    public List<T> getSelectedItems() {
        return new ArrayList<>(right.getItems());
    }
}
