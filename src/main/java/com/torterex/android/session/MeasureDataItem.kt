/*
 * A FastAdapter list row for one set, showing its number, two measures and the previous result.
 * The ViewHolder fills the row's text views from the item in bindView, styles it by the item's
 * finished and active flags, and clears the texts and the previous-result hint again in
 * unbindView, so a recycled row starts blank. OptionsClickEvent attaches a click hook to each
 * row's menu button and passes the view, position and item on to a caller-supplied lambda.
 */
package com.torterex.android.session

import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.torterex.android.R
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.MeasureData
import com.torterex.android.utils.ThemeManager
import com.torterex.android.utils.visible
import com.torterex.android.utils.toStrippedString

/**
 * One row of the set list. The two measures are shown only when untilExhaustion is false;
 * otherwise hints are set in their place.
 */
class MeasureDataItem(
    val id: Long,
    var firstMeasure: Int,
    var secondMeasure: Float,
    val untilExhaustion: Boolean,
    var isFinished: Boolean,
    val hideSecondMeasure: Boolean
) :
    AbstractItem<MeasureDataItem, MeasureDataItem.ViewHolder>() {

    /**
     * Marks the set now being performed; applyStyling gives an active row a tinted background
     * unless the set is already finished.
     */
    var isActive = false

    /**
     * Defaults to weight lifting, which in getPreviousDataString falls into the reps-and-weight
     * format.
     */
    var category: ExerciseCategory = ExerciseCategory.WEIGHT_LIFTING

    /**
     * The earlier result shown as the previous-measure hint; when null, bindView shows the "not
     * available" string instead.
     */
    var previousData: MeasureData? = null

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun getLayoutRes(): Int = R.layout.item_measure_data
    /**
     * Serves as the view type id that FastAdapter uses to tell this row kind apart.
     */
    override fun getType(): Int = R.id.fastadapter_measuredata_item_id

    class ViewHolder(view: View) : FastAdapter.ViewHolder<MeasureDataItem>(view) {
            /**
             * Clears the text so that a recycled row bound later in until-exhaustion mode, which
             * sets only hints, shows those hints rather than old numbers.
             */
            override fun unbindView(item: MeasureDataItem?) {
                itemView.findViewById<TextView>(R.id.textSetNumber).text = null
                itemView.findViewById<TextView>(R.id.textFirstMeasure).text = null
                itemView.findViewById<TextView>(R.id.textSecondMeasure).text = null
                itemView.findViewById<TextView>(R.id.textPreviousMeasure).text = null
                itemView.findViewById<TextView>(R.id.textPreviousMeasure).hint = null
            }

            private fun setItemTextColor(@ColorInt color: Int) {
                itemView.findViewById<TextView>(R.id.textFirstMeasure).setTextColor(color)
                itemView.findViewById<TextView>(R.id.textSecondMeasure).setTextColor(color)
            }

            override fun bindView(measureData: MeasureDataItem?, payloads: List<Any>?) {
                if (measureData != null) {
                    // The number comes from the adapter position, not from the item, so position 0
                    // shows "1".
                    itemView.findViewById<TextView>(R.id.textSetNumber).text = (adapterPosition + 1).toString()

                    if (!measureData.untilExhaustion) {
                        val firstMeasure: String = measureData.firstMeasure.toString()
                        // Hiding the second measure both hides its view and sets empty text, so a
                        // reused row cannot keep a stale value.
                        val secondMeasure = if (measureData.hideSecondMeasure) {
                            itemView.findViewById<TextView>(R.id.textSecondMeasure).visible = false
                            ""
                        } else {
                            itemView.findViewById<TextView>(R.id.textSecondMeasure).visible = true
                            measureData.secondMeasure.toString()
                        }

                        itemView.findViewById<TextView>(R.id.textFirstMeasure).text = firstMeasure
                        itemView.findViewById<TextView>(R.id.textSecondMeasure).text = secondMeasure
                    } else {
                        // No text is set on this path, so the hints show only because unbindView
                        // has already emptied both fields.
                        itemView.findViewById<TextView>(R.id.textSecondMeasure).visible = !measureData.hideSecondMeasure
                        itemView.findViewById<TextView>(R.id.textSecondMeasure).setHint(R.string.until_exhaustion_abbr)
                        itemView.findViewById<TextView>(R.id.textFirstMeasure).setHint(R.string.until_exhaustion_abbr)
                    }

                    // Set as a hint, not as text, so it shows only while the field is empty.
                    itemView.findViewById<TextView>(R.id.textPreviousMeasure).hint =
                        measureData.previousData?.getPreviousDataString()
                            ?: itemView.context.getString(R.string.not_available_abbr)

                    applyStyling(measureData)
                }
            }

            /**
             * Picks the format by category: cardio gives "duration, distance unit", reps gives
             * just the reps, duration gives just the duration, and any other category gives "reps
             * × weight unit", for example "8 × 60" followed by the weight unit label.
             */
            private fun MeasureData.getPreviousDataString(): String {
                return when (category) {
                    ExerciseCategory.CARDIO -> {
                        "${duration}, ${distance.toStrippedString()} ${AppUtils.distanceUnitLabel}"
                    }
                    ExerciseCategory.REPS -> {
                        reps.toString()
                    }
                    ExerciseCategory.DURATION -> {
                        duration.toString()
                    }
                    else -> {
                        "${reps.toString()} × ${weight.toStrippedString()} ${AppUtils.weightUnitLabel}"
                    }
                }
            }

            /**
             * The checks run in order, so finished beats active: a finished row gets secondary
             * text on a transparent background even when isActive is true.
             */
            private fun applyStyling(measureData: MeasureDataItem) {
                val textColorPrimary = ThemeManager.getTextColorPrimary(itemView.context)
                val textColorSecondary = ThemeManager.getTextColorSecondary(itemView.context)
                val backgroundColorTertiary = ThemeManager.getBackgroundColorTertiary(itemView.context)

                if (measureData.isFinished) {
                    setItemTextColor(textColorSecondary)
                    itemView.setBackgroundColor(Color.TRANSPARENT)
                } else if (measureData.isActive) {
                    setItemTextColor(textColorPrimary)
                    itemView.setBackgroundColor(backgroundColorTertiary)
                } else {
                    setItemTextColor(textColorPrimary)
                    itemView.setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }

    /**
     * The hook hands each click straight to the lambda, so the caller decides what the set menu
     * does.
     */
    class OptionsClickEvent(private val clickListener: (View, Int, MeasureDataItem) -> Unit): ClickEventHook<MeasureDataItem>() {

        override fun onClick(
            v: View,
            position: Int,
            fastAdapter: FastAdapter<MeasureDataItem>,
            item: MeasureDataItem
        ) {
            clickListener(v, position, item)
        }

        /**
         * Only rows built by this item's ViewHolder get the hook, on their set menu button; any
         * other holder yields null, so no listener is attached to it.
         */
        override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
            return if (viewHolder is ViewHolder) {
                viewHolder.itemView.findViewById<ImageButton>(R.id.buttonSetMenu)
            } else null

        }

    }

    companion object {

    }
}
