/*
 * Combines three number pickers into a reps and weight selector. The weight is made of a
 * whole-number picker plus a quarter-step fraction picker. The fraction picker shows the labels
 * from decimalLabels, but its value is an index into decimals, so the two arrays must stay the
 * same length and order. getSelectedWeight and setInitialValues convert between that index and the
 * fractional part of the weight.
 */
package com.torterex.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.torterex.android.R
import com.torterex.android.utils.AppUtils
import com.shawnlin.numberpicker.NumberPicker

class RepsWeightPicker : FrameLayout {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        View.inflate(context, R.layout.reps_weight_picker, this)

        findViewById<NumberPicker>(R.id.pickerReps).maxValue = AppUtils.getPickerMaxReps()
        findViewById<NumberPicker>(R.id.pickerWeight).maxValue = AppUtils.getPickerMaxWeight()
        findViewById<NumberPicker>(R.id.pickerWeightDecimal).minValue = 0
        // The fraction picker ranges over the array indices 0 to 3, not over the fractions
        // themselves.
        findViewById<NumberPicker>(R.id.pickerWeightDecimal).maxValue = decimals.size - 1
        findViewById<NumberPicker>(R.id.pickerWeightDecimal).displayedValues = decimalLabels
        findViewById<NumberPicker>(R.id.pickerWeightDecimal).value = 0
        findViewById<NumberPicker>(R.id.pickerWeightDecimal).wrapSelectorWheel = true

    }

    /**
     * The class has no primary constructor, so these initializers run before the constructor body
     * above, which is why it can read them.
     */
    private val decimals = floatArrayOf(0f, 0.25f, 0.5f, 0.75f)
    private val decimalLabels = arrayOf(".0", ".25", ".5", ".75")

    fun getSelectedReps() = findViewById<NumberPicker>(R.id.pickerReps).value

    fun getSelectedWeight(): Float {
        val mainValue = findViewById<NumberPicker>(R.id.pickerWeight).value.toFloat()
        // The picker value is used as an index; for example, weight 40 with index 2 gives 40.5.
        val decimalValue = decimals[findViewById<NumberPicker>(R.id.pickerWeightDecimal).value]

        return mainValue + decimalValue
    }

    fun setInitialValues(selectedReps: Int, selectedWeight: Float) {
        findViewById<NumberPicker>(R.id.pickerReps).value = selectedReps
        findViewById<NumberPicker>(R.id.pickerWeight).value = selectedWeight.toInt()
        // For example, 62.75 gives a whole part of 62 and a fraction of 0.75, which selects index
        // 3.
        val desiredDecimal = selectedWeight - selectedWeight.toInt()

        // The match uses exact float equality, so a fraction outside the four steps, such as 0.3,
        // leaves the fraction picker at whatever it already showed.
        decimals.forEachIndexed { index, decimal ->
            if (decimal == desiredDecimal){
                findViewById<NumberPicker>(R.id.pickerWeightDecimal).value = index
                // This non-local return ends setInitialValues as soon as the matching index is
                // set.
                return
            }
        }
    }
}
