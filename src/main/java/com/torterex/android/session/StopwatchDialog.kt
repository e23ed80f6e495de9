/*
 * Shows a stopwatch in an alert dialog, with a chronometer, a start/pause button and a reset
 * button. Pausing records the elapsed time, negated, in stopTime. Starting again moves the
 * chronometer base back by that amount, so counting resumes where it paused. The running flag
 * chooses which branch a click takes, and the button icon follows it.
 */
package com.torterex.android.session

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Chronometer
import android.widget.ImageButton

import com.torterex.android.R

class StopwatchDialog : DialogFragment() {

    private var chronometerIsRunning = false

    /**
     * Zero or negative: minus the milliseconds shown at the last pause, so adding it to the
     * current time gives a base that continues the count.
     */
    private var stopTime: Long = 0

    override
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.dialog_stopwatch, null)

        val buttonStartPause = v.findViewById<FloatingActionButton>(R.id.buttonStartPause)
        val buttonReset = v.findViewById<ImageButton>(R.id.buttonReset)
        val chronometer = v.findViewById<Chronometer>(R.id.chronometer)

        // Reset also stops the chronometer and clears stopTime, so the next start counts from
        // zero.
        buttonReset.setOnClickListener {
            stopTime = 0
            chronometer.base = SystemClock.elapsedRealtime()
            chronometer.stop()
            buttonStartPause.setImageResource(R.drawable.ic_play)
            chronometerIsRunning = false
        }

        buttonStartPause.setOnClickListener {
            if (chronometerIsRunning) {
                chronometer.stop()
                // Example: base 1000 and paused at elapsed-realtime 6000 gives stopTime -5000.
                stopTime = chronometer.base - SystemClock.elapsedRealtime()
                buttonStartPause.setImageResource(R.drawable.ic_play)
            } else {
                // Resuming at 10000 with stopTime -5000 sets base 5000, so the display carries on
                // from 5 seconds.
                chronometer.base = SystemClock.elapsedRealtime() + stopTime
                chronometer.start()
                buttonStartPause.setImageResource(R.drawable.ic_pause)
            }
            chronometerIsRunning = !chronometerIsRunning
        }


        val builder = AlertDialog.Builder(activity)
        builder.setView(v)

        return builder.create()
    }

    companion object {
        const val TAG = "StopwatchDialog"
    }
}
