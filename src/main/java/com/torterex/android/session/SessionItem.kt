/*
 * Wraps one session's preformatted strings as a FastAdapter row and binds them into the
 * item_session layout. getType gives the adapter a resource id that identifies this kind of row,
 * and getViewHolder wraps the inflated view.
 */
package com.torterex.android.session

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.torterex.android.R
import kotlinx.android.synthetic.main.item_session.view.*

class SessionItem(
    val sessionId: Long,
    val dateString: String,
    val timeAgo: String,
    val planName: String?,
    val workoutName: String,
    val duration: String
) : AbstractItem<SessionItem, SessionItem.ViewHolder>() {

  override fun getViewHolder(v: View): SessionItem.ViewHolder = ViewHolder(v)

  override fun getLayoutRes(): Int = R.layout.item_session

  override fun getType(): Int = R.id.fastadapter_session_item_id


  inner class ViewHolder(view: View) : FastAdapter.ViewHolder<SessionItem>(view) {
    override fun bindView(item: SessionItem, payloads: MutableList<Any>?) {
      // A null planName leaves this text view empty.
      itemView.textPlanName.text = item.planName
      itemView.textWorkoutName.text = item.workoutName
      itemView.textTimeAgo.text = item.timeAgo
      itemView.textDate.text = item.dateString
      itemView.textDuration.text = item.duration
    }

    /**
     * Clearing every text means a recycled view never shows values left over from its previous
     * row.
     */
    override fun unbindView(item: SessionItem) {
      itemView.textPlanName.text = null
      itemView.textWorkoutName.text = null
      itemView.textTimeAgo.text = null
      itemView.textDate.text = null
      itemView.textDuration.text = null
    }
  }
}
