/*
 * Passes each drag move to the shared callback, then notifies the caller.
 */
package com.torterex.android.workouts.details

import android.support.v7.widget.RecyclerView

import com.torterex.android.views.adapter.helper.ItemTouchHelperAdapter
import com.torterex.android.views.adapter.helper.SimpleItemTouchHelperCallback

class ExerciseTouchCallback(adapter: ItemTouchHelperAdapter, val itemMovedListener: () -> Unit) : SimpleItemTouchHelperCallback(adapter) {

    /**
     * Returns the base result unchanged, and the listener runs whether that result is true or
     * false.
     */
    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
            super.onMove(recyclerView, source, target).also {
                itemMovedListener()
            }

}
