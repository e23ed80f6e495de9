/*
 * Connects a BackupAdapter.ViewHolder to its row layout. The constructor looks up the time and
 * name TextViews in the inflated view and stores them in the holder's fields, and unbind sets
 * those fields back to null.
 */
package com.torterex.android.views.adapter.itemadapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torterex.android.R;

public class BackupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BackupAdapter.ViewHolder target;

  @UiThread
  public BackupAdapter$ViewHolder_ViewBinding(BackupAdapter.ViewHolder target, View source) {
    this.target = target;

    target.modifiedTextView = Utils.findRequiredViewAsType(source, R.id.item_history_time, "field 'modifiedTextView'", TextView.class);
    target.typeTextView = Utils.findRequiredViewAsType(source, R.id.item_history_name, "field 'typeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupAdapter.ViewHolder target = this.target;
    // Because target is cleared after the first unbind, a second unbind call fails at once instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.modifiedTextView = null;
    target.typeTextView = null;
  }
}
