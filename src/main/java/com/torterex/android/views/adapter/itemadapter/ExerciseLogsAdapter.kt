/*
 * Shows a Realm-backed list of exercise log entries as rows of reps × weight, grouped under date
 * headers. The adapter is built with automatic updates on, so changes to the results refresh the
 * list, and each bind compares an entry's formatted date with the previous entry's to decide
 * whether it opens a new day.
 */
package com.torterex.android.views.adapter.itemadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torterex.android.R
import com.torterex.android.model.ExerciseLog
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults
import kotlinx.android.synthetic.main.item_exercise_log_history.view.*
import java.text.DateFormat

class ExerciseLogsAdapter(exerciseLogs: RealmResults<ExerciseLog>) : RealmRecyclerViewAdapter<ExerciseLog, ExerciseLogsAdapter.ExerciseLogViewHolder>(exerciseLogs, true) {

    /**
     * Medium date style in the device locale, used for both the header text and the grouping, so
     * entries whose dates format the same text fall under one header.
     */
    private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseLogViewHolder {
        return ExerciseLogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_log_history, parent, false))
    }

    override fun onBindViewHolder(holder: ExerciseLogViewHolder, position: Int) {
        val logEntry = getItem(position) ?: return
        val datetime = dateFormat.format(logEntry.date)
        // A header shows on the first row and wherever the date text changes: for entries on Mon,
        // Mon, Tue, headers appear on rows 0 and 2 only.
        val isSection = position == 0 || (position - 1 >= 0 && datetime != dateFormat.format(getItem(position - 1)!!.date))

        if (isSection) {
            holder.itemView.sectionHeader.visibility = View.VISIBLE
            holder.itemView.sectionHeader.text = datetime

        } else {
            // This is set on every bind because a recycled holder may still show a header from its
            // last row.
            holder.itemView.sectionHeader.visibility = View.GONE

        }

        holder.itemView.textLogSummary.text = buildSummary(logEntry)
    }

    private fun buildSummary(logEntry: ExerciseLog): String {
        // For example, 8 reps with weight 60 gives "8  ×  60".
        var output = logEntry.reps.toString()
        output += "  ×  ${logEntry.weight}"

        return output
    }

    class ExerciseLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
