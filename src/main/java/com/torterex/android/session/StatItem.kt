/*
 * Describes one label/value row in the statistics list for FastAdapter. The item supplies the row
 * layout and a view type id. Its ViewHolder copies the label and value into the row's two text
 * views on bind.
 */
package com.torterex.android.session

import android.view.View
import android.widget.TextView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.torterex.android.R

class StatItem(val id: Int, val label: String, val value: String): AbstractItem<StatItem, StatItem.ViewHolder>() {

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_session_stat
    }

    /**
     * Returns a resource id so this item type gets its own FastAdapter view type.
     */
    override fun getType(): Int {
        return R.id.fastadapter_session_stat_item_id
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<StatItem>(view)  {

        public override fun bindView(item: StatItem, payloads: List<Any>) {
            itemView.findViewById<TextView>(R.id.textLabel).text = item.label
            itemView.findViewById<TextView>(R.id.textValue).text = item.value
        }

        /**
         * Clearing both texts on unbind means a recycled row never shows the previous item's
         * strings.
         */
        public override fun unbindView(item: StatItem) {
            itemView.findViewById<TextView>(R.id.textLabel).text = null
            itemView.findViewById<TextView>(R.id.textValue).text = null
        }
    }
}
