// Stand-in for yalantis multi-selection (not served here): only the members this app calls; own code.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.view.ViewGroup;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class MultiSelectBuilder<T extends ComparableWithId<T>> {
    private Context context;
    private ViewGroup container;
    private float sidebarWidthDp;
    private BaseLeftAdapter<T, ?> left;
    private BaseRightAdapter<T, ?> right;

    public MultiSelectBuilder(Class<T> clazz) {
    }

    public MultiSelectBuilder<T> withContext(Context context) {
        this.context = context;
        return this;
    }

    public MultiSelectBuilder<T> mountOn(ViewGroup container) {
        this.container = container;
        return this;
    }

    public MultiSelectBuilder<T> withSidebarWidth(float dp) {
        this.sidebarWidthDp = dp;
        return this;
    }

    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter<T, ?> adapter) {
        this.left = adapter;
        return this;
    }

    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter<T, ?> adapter) {
        this.right = adapter;
        return this;
    }

    public MultiSelect<T> build() {
        return new MultiSelect<>(context, container, sidebarWidthDp, left, right);
    }
}
