/*
 * Fills the fragment's four view fields from an inflated layout and clears them again. The
 * constructor looks up each view by id, and findRequiredViewAsType fails if a view is missing or
 * has the wrong type. unbind nulls the fields and may be called only once.
 */
package com.torterex.android.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ctran.progressive.overload.lite.R;
import com.github.mikephil.charting.charts.LineChart;

public class BodyWeightFragment_ViewBinding implements Unbinder {
  private BodyWeightFragment target;

  @UiThread
  public BodyWeightFragment_ViewBinding(BodyWeightFragment target, View source) {
    this.target = target;

    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.noEntriesLayout = Utils.findRequiredViewAsType(source, com.torterex.android.R.id.no_weight_entries_layout, "field 'noEntriesLayout'", LinearLayout.class);
    target.chartBodyWeight = Utils.findRequiredViewAsType(source, com.torterex.android.R.id.chart_body_weight, "field 'chartBodyWeight'", LineChart.class);
    target.weightEntriesRecycler = Utils.findRequiredViewAsType(source, com.torterex.android.R.id.recycler_weight_entries, "field 'weightEntriesRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BodyWeightFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding has to be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbinding, fragment code that reads these fields gets null.
    target.fab = null;
    target.noEntriesLayout = null;
    target.chartBodyWeight = null;
    target.weightEntriesRecycler = null;
  }
}
