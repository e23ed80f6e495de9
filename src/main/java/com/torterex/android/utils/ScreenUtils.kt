/*
 * Stateless Android display helpers: screen size and status bar height lookups, conversions
 * between dp and pixels using the context's display density, and a check of a point against a
 * view's translated bounds. Each call reads fresh metrics from the given Context, so nothing is
 * cached between calls.
 */
package com.torterex.android.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewCompat
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

object ScreenUtils {
    /**
     * Shared zero-length state array; assigning it to a drawable leaves it with no state flags
     * set, such as pressed or focused.
     */
    private val EMPTY_STATE = IntArray(0)

    fun clearState(drawable: Drawable?) {
        drawable?.state = EMPTY_STATE
    }

    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // getMetrics fills the passed object in place, so a new DisplayMetrics is made on every
        // call.
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.resources
                .getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the framework dimen is not found, so the height stays 0 in
        // that case.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    fun pxToDp(context: Context?, px: Float): Float {
        // A null context yields -1 instead of a dp value.
        return if (context == null) {
            -1f
        } else px / context.resources.displayMetrics.density
    }

    /**
     * Convert Dps to Pxs
     */
    fun dpToPxInt(context: Context, dp: Float): Float {
        // Adding 0.5 before truncating rounds positive values to the nearest whole pixel: 10.6
        // becomes 11 and 10.4 becomes 10. The result is still returned as a Float.
        return (dpToPx(context, dp) + 0.5f).toInt().toFloat()
    }

    fun pxToDpCeilInt(context: Context, px: Float): Float {
        return (pxToDp(context, px) + 0.5f).toInt().toFloat()
    }

    fun hitTest(v: View, x: Int, y: Int): Boolean {
        // Translation is rounded to whole pixels and added to the layout edges, so the test uses
        // where the view is drawn. All four edges are inclusive.
        val tx = (ViewCompat.getTranslationX(v) + 0.5f).toInt()
        val ty = (ViewCompat.getTranslationY(v) + 0.5f).toInt()
        val left = v.left + tx
        val right = v.right + tx
        val top = v.top + ty
        val bottom = v.bottom + ty

        return x in left..right && y >= top && y <= bottom
    }
}
