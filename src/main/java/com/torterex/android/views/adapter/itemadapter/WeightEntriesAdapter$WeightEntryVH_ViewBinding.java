/*
 * Wires the three text views of a weight entry row into its holder and releases them again. The
 * constructor looks up each view by id in the row; unbind nulls the holder's fields and works only
 * once per binding.
 */
package com.torterex.android.views.adapter.itemadapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torterex.android.R;

public class WeightEntriesAdapter$WeightEntryVH_ViewBinding implements Unbinder {
  private WeightEntriesAdapter.WeightEntryVH target;

  @UiThread
  public WeightEntriesAdapter$WeightEntryVH_ViewBinding(WeightEntriesAdapter.WeightEntryVH target,
      View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails if the id is missing from the row or the view is
    // not a TextView. The quoted field name appears in that error.
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_item_title, "field 'textDate'", TextView.class);
    target.textWeight = Utils.findRequiredViewAsType(source, R.id.text_item_desc, "field 'textWeight'", TextView.class);
    target.textDifference = Utils.findRequiredViewAsType(source, R.id.text_difference, "field 'textDifference'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeightEntriesAdapter.WeightEntryVH target = this.target;
    // A second unbind finds the target already null and throws, rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDate = null;
    target.textWeight = null;
    target.textDifference = null;
  }
}
