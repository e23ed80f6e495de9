/*
 * A FrameLayout that inflates an OK button and an arrow image, sends clicks on either to one
 * listener, and swaps between them by scale as a ratio goes from 0 to 1. Both transitions do
 * nothing while the button is hidden.
 */
package com.yalantis.filter.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.yalantis.filter.R

import kotlinx.android.synthetic.main.view_collapse.view.*

class CollapseView : FrameLayout {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_collapse, this, true)
    }

    internal fun setText(text: String) {
        buttonOk.text = text
    }

    internal fun setHasText(hasText: Boolean) {
        buttonOk.visibility = if (hasText) View.VISIBLE else View.GONE
    }

    internal fun rotateArrow(rotation: Float) {
        imageArrow.rotation = rotation
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        buttonOk.setOnClickListener(l)
        imageArrow.setOnClickListener(l)
    }

    internal fun turnIntoOkButton(ratio: Float) {
        if (buttonOk.visibility != View.VISIBLE) return

        scale(getIncreasingScale(ratio), getDecreasingScale(ratio))
    }

    // Mirror of turnIntoOkButton: the arrow ends at full size at ratio 1 and the button at 0.
    internal fun turnIntoArrow(ratio: Float) {
        if (buttonOk.visibility != View.VISIBLE) return

        scale(getDecreasingScale(ratio), getIncreasingScale(ratio))
    }

    private fun scale(okScale: Float, arrowScale: Float) {
        buttonOk.scaleX = okScale
        buttonOk.scaleY = okScale

        imageArrow.scaleX = arrowScale
        imageArrow.scaleY = arrowScale
    }

    // Falls linearly from 1 at ratio 0 to 0 at 0.5, then stays 0; for example, 0.25 gives 0.5.
    private fun getDecreasingScale(ratio: Float): Float {
        if (ratio > 0.5f) return 0f

        return 1 - 2 * ratio
    }

    // Stays 0 until ratio 0.5, then rises to 1 at ratio 1; for example, 0.75 gives 0.5, so at
    // exactly 0.5 both views are scaled to 0.
    private fun getIncreasingScale(ratio: Float): Float {
        if (ratio < 0.5f) return 0f

        return 2 * ratio - 1
    }
}
