/*
 * Shows a rest timer settings dialog with three switches and a duration picker. Each control reads
 * its starting state from AppUtils and writes every change straight back, so there is no separate
 * save step. The one positive button checks AppUtils.restTimerIsRunning for its label and again
 * when clicked. It then calls onStop or onStart on the callback set by the host and dismisses.
 */
package com.torterex.android.session

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Switch

import com.torterex.android.R
import com.torterex.android.utils.AppUtils
import com.shawnlin.numberpicker.NumberPicker

class RestTimerDialog : DialogFragment() {

    private lateinit var switchAutoStart: Switch

    private lateinit var switchFullscreen: Switch

    private lateinit var switchVibration: Switch

    private lateinit var pickerRestTimeDuration: NumberPicker

    /**
     * Kept in step with durationValues: the same index holds the label text here and the seconds
     * there.
     */
    private var durationDisplayValues = ArrayList<String>()

    private var durationValues = ArrayList<Int>()

    /**
     * Set by the host before the dialog is shown; when null, the button only dismisses.
     */
    var callback: Callback? = null

    interface Callback {
        fun onStart()

        fun onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView = inflater.inflate(R.layout.dialog_rest_timer, null)

        switchAutoStart = dialogView.findViewById(R.id.switchAutoStart)
        switchFullscreen = dialogView.findViewById(R.id.switchFullscreen)
        switchVibration = dialogView.findViewById(R.id.switchVibration)
        pickerRestTimeDuration = dialogView.findViewById(R.id.pickerRestTime)

        // Must run after the four lookups above, since it reads lateinit fields that would throw
        // if still unset.
        setupViews()

        val builder = AlertDialog.Builder(activity)

        // Chosen once when the dialog is built; the click handler checks the flag again instead of
        // reusing this result.
        val textResource = when(AppUtils.restTimerIsRunning) {
            true -> R.string.stop
            false -> R.string.start
        }

        builder
            .setView(dialogView)
            .setTitle(R.string.rest_time)
            .setPositiveButton(textResource
            ) { di, id ->
                when(AppUtils.restTimerIsRunning) {
                    true -> callback?.onStop()
                    false -> callback?.onStart()
                }

                di.dismiss()
            }

        return builder.create()
    }

    private fun setupViews() {
        switchAutoStart.isChecked = AppUtils.restTimerAutoStart
        switchFullscreen.isChecked = AppUtils.restTimerFullscreen
        switchVibration.isChecked = AppUtils.restTimerVibration

        switchAutoStart.setOnCheckedChangeListener { _, isChecked ->
            AppUtils.restTimerAutoStart = isChecked
        }

        switchFullscreen.setOnCheckedChangeListener { _, isChecked ->
            AppUtils.restTimerFullscreen = isChecked
        }

        switchVibration.setOnCheckedChangeListener { _, isChecked ->
            AppUtils.restTimerVibration = isChecked
        }

        setupPicker()
    }

    private fun setupPicker() {
        // add all values to list
        for (i in 0..600 step 10) {
            durationDisplayValues.add(i.toString())
            durationValues.add(i)
        }

        pickerRestTimeDuration.minValue = 0
        pickerRestTimeDuration.maxValue = 60
        pickerRestTimeDuration.displayedValues = durationDisplayValues.toTypedArray()
        // Converts stored seconds to an index with integer division, so 95 becomes index 9 and
        // shows 90.
        pickerRestTimeDuration.value = AppUtils.restTimerDuration / 10

        // The new index maps back through durationValues, so index 12 stores 120 seconds.
        pickerRestTimeDuration.setOnValueChangedListener { picker, old, new ->
            AppUtils.restTimerDuration = durationValues[new]
        }
    }

    companion object {
        const val TAG = "RestTimerDialog"
    }
}
