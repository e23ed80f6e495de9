// Stand-in for yalantis filter (not served here): only the members this app calls; own code.
// One selectable chip: outlined with strokeColor, filled with color (or checkedColor when selected).
package com.yalantis.filter.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView

class FilterItem(context: Context) : TextView(context) {

    var strokeColor: Int = 0
        set(value) {
            field = value
            update()
        }
    private var fill = 0
    private var checkedFill = 0
    private var plainText = 0
    private var checkedText = 0
    internal var checked = false
        private set

    init {
        val dp = resources.displayMetrics.density
        gravity = Gravity.CENTER
        setPadding((12 * dp).toInt(), (6 * dp).toInt(), (12 * dp).toInt(), (6 * dp).toInt())
    }

    fun setColor(color: Int) {
        fill = color
        update()
    }

    fun setCheckedColor(color: Int) {
        checkedFill = color
        update()
    }

    fun setCheckedTextColor(color: Int) {
        checkedText = color
        update()
    }

    override fun setTextColor(color: Int) {
        plainText = color
        update()
    }

    internal fun select() {
        checked = true
        update()
    }

    fun deselect() {
        checked = false
        update()
    }

    private fun update() {
        val dp = resources.displayMetrics.density
        background = GradientDrawable().apply {
            cornerRadius = 16 * dp
            setStroke(dp.toInt().coerceAtLeast(1), strokeColor)
            setColor(if (checked) checkedFill else fill)
        }
        super.setTextColor(if (checked) checkedText else plainText)
    }
}
