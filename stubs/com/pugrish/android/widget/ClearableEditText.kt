// Stand-in for the com.pugrish.android widget (not served here): only the members this app calls; own code.
// An EditText that shows a clear icon at its end while it holds text; a tap on the icon clears the text.
package com.pugrish.android.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

class ClearableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatEditText(context, attrs) {

    private val icon: Drawable = DrawableCompat.wrap(
            ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)!!.mutate())

    init {
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showIcon()
        })
        showIcon()
    }

    fun setIconTint(@ColorRes color: Int) {
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, color))
        invalidate()
    }

    private fun showIcon() {
        val d = compoundDrawables
        setCompoundDrawables(d[0], d[1], if (text.isNullOrEmpty()) null else icon, d[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (compoundDrawables[2] === icon && event.x >= width - paddingRight - icon.bounds.width()) {
            if (event.action == MotionEvent.ACTION_UP) setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
