/*
 * A text view that fills itself with the weight unit label when it is constructed. The three
 * constructors cover creation from code, from XML attributes, and with a default style. Each one
 * runs initView after the superclass sets up the view.
 */
package com.torterex.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.torterex.android.utils.AppUtils;

/**
 * Renders the weight unit provided by {@link com.torterex.android.utils.AppUtils.Companion#getWeightUnitLabel()}
 */
public class WeightUnitTextView extends AppCompatTextView {

    public WeightUnitTextView(Context context) {
        super(context);
        initView();
    }

    public WeightUnitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WeightUnitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // In the layout editor preview isInEditMode is true, so the lookup is skipped. The text is
        // set only once, so a later unit change does not refresh an existing view.
        if (!isInEditMode()) {
            setText(AppUtils.Companion.getWeightUnitLabel());
        }
    }
}
