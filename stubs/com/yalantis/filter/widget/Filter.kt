// Stand-in for yalantis filter (not served here): only the members this app calls; own code.
// A row of FilterItems built from the adapter, followed by the CollapseView. Collapsed, the row shows only the
// selected items (or the no-selection text); expanded, it shows them all. Each tap tells the listener.
package com.yalantis.filter.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.yalantis.filter.adapter.FilterAdapter
import com.yalantis.filter.listener.FilterListener
import com.yalantis.filter.model.FilterModel
import java.util.ArrayList

class Filter<T : FilterModel> @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Callers use both `adapter = ...` and setAdapter(...); the setter gets another JVM name so both can exist.
    @set:JvmName("assignAdapter")
    var adapter: FilterAdapter<T>? = null
    private var listener: FilterListener<T>? = null
    private var noSelectedItemText = ""
    private val row = LinearLayout(context)
    private val emptyText = TextView(context)
    private val collapseView = CollapseView(context)
    private val models = ArrayList<T>()
    private val items = ArrayList<FilterItem>()
    private var expanded = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        row.gravity = Gravity.CENTER_VERTICAL
        val scroll = HorizontalScrollView(context)
        scroll.isHorizontalScrollBarEnabled = false
        scroll.addView(row)
        addView(scroll, LayoutParams(0, WRAP_CONTENT, 1f))
        addView(collapseView, LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        collapseView.setOnClickListener(View.OnClickListener { if (expanded) collapse() else expand() })
        emptyText.setOnClickListener { expand() }
    }

    fun setAdapter(adapter: FilterAdapter<T>) {
        this.adapter = adapter
    }

    fun setListener(listener: FilterListener<T>?) {
        this.listener = listener
    }

    fun setNoSelectedItemText(text: String) {
        noSelectedItemText = text
    }

    fun build() {
        row.removeAllViews()
        models.clear()
        items.clear()
        val margin = (4 * resources.displayMetrics.density).toInt()
        emptyText.text = noSelectedItemText
        row.addView(emptyText, chipParams(margin))
        adapter?.let { adapter ->
            adapter.items.forEachIndexed { position, model ->
                val item = adapter.createView(position, model)
                item.setOnClickListener { toggle(position) }
                models.add(model)
                items.add(item)
                row.addView(item, chipParams(margin))
            }
        }
        collapseView.setText(context.getString(android.R.string.ok))
        collapseView.setHasText(true)
        update()
    }

    fun deselectAll() {
        items.forEach { it.deselect() }
        update()
    }

    fun collapse() {
        expanded = false
        update()
    }

    private fun expand() {
        expanded = true
        update()
    }

    private fun toggle(position: Int) {
        val item = items[position]
        if (item.checked) {
            item.deselect()
            listener?.onFilterDeselected(models[position])
        } else {
            item.select()
            listener?.onFilterSelected(models[position])
        }
        // Read after the callback, which may have changed the selection (e.g. deselectAll).
        val selected = ArrayList<T>()
        items.forEachIndexed { i, it -> if (it.checked) selected.add(models[i]) }
        if (selected.isEmpty()) listener?.onNothingSelected() else listener?.onFiltersSelected(selected)
        update()
    }

    private fun update() {
        val anySelected = items.any { it.checked }
        emptyText.visibility = if (expanded || anySelected) View.GONE else View.VISIBLE
        items.forEach { it.visibility = if (expanded || it.checked) View.VISIBLE else View.GONE }
        if (expanded) collapseView.turnIntoOkButton(1f) else collapseView.turnIntoArrow(1f)
    }

    private fun chipParams(margin: Int) = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
        setMargins(margin, margin, margin, margin)
    }
}
