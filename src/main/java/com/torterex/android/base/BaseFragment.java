/*
 * Gives fragments a shared view lifecycle: onCreateView inflates the layout that a subclass names
 * in getFragmentLayout and binds its ButterKnife fields to it. onDestroyView unbinds them again.
 */
package com.torterex.android.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** Inflates the subclass's layout and binds its ButterKnife views. */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    @LayoutRes
    protected abstract int getFragmentLayout();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container, false);
        // The Unbinder is kept so the bound views can be released when the view is destroyed while
        // the fragment object lives on.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Clearing it makes a repeated onDestroyView a no-op.
            unbinder = null;
        }
    }
}
