/*
 * Lists the logged sets of one exercise, newest first, grouped under a heading per day. The
 * exercise id arrives through the fragment arguments. Once the view exists, an asynchronous Realm
 * query is started and bound to an auto-updating adapter. A separate listener on the same results
 * only toggles the "no entries" text. That listener is added in onStart and removed in onStop, and
 * onStart also refreshes the empty state for changes made while it was off.
 */
package com.torterex.android.exercises.details

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.TimeAgo
import com.torterex.android.utils.visible
import com.torterex.android.utils.toStrippedString
import com.torterex.android.views.adapter.itemadapter.ExerciseLogsAdapter
import com.torterex.android.views.adapter.itemadapter.ExerciseLogsAdapter.ExerciseLogViewHolder
import io.realm.RealmChangeListener
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults
import io.realm.Sort
import java.text.SimpleDateFormat
import java.util.Locale

class ExerciseHistoryFragment : Fragment() {

    private var exerciseLogs: RealmResults<ExerciseLog>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        loadExercisesLogs()
    }


    private fun loadExercisesLogs() {
        val args = arguments
        if (args != null) {
            // getLong returns 0 when the key is missing, so a fragment not created through
            // newInstance queries id 0.
            val exerciseId = args.getLong(ARG_EXERCISE_ID)

            // findAllAsync returns at once with results that aren't loaded yet. The listener call
            // that follows completion of the query is what first sets the empty text.
            exerciseLogs = RealmManager.getRealm().where(ExerciseLog::class.java)
                    .equalTo("exercise.id", exerciseId)
                    .sort("date", Sort.DESCENDING)
                    .findAllAsync()

            exerciseLogs?.let {
                it.addChangeListener(changeListener)
                // An activity is needed as the adapter's context. Without one, the query and
                // listener still exist, but no rows are bound.
                activity?.let {
                    val recycler = view!!.findViewById<RecyclerView>(R.id.recyclerExerciseHistory)
                    recycler.adapter = LogEntriesAdapter(it, exerciseLogs!!)
                }
            }
        }
    }


    private fun setupRecycler() {
        view!!.findViewById<RecyclerView>(R.id.recyclerExerciseHistory).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerExerciseHistory).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }


    private val changeListener = RealmChangeListener<RealmResults<ExerciseLog>> { results ->
        val textNoEntries = view!!.findViewById<TextView>(R.id.textNoEntries)
        textNoEntries.visible = results.isEmpty()
    }


    override fun onStart() {
        super.onStart()
        // onStop drops the listener while the view stays; logs changed meanwhile are shown here.
        exerciseLogs?.let {
            it.addChangeListener(changeListener)
            // Calling this on results that are still loading would treat them as empty and show
            // the no-entries text too early. On first start the listener's own call is awaited
            // instead.
            if (it.isLoaded) changeListener.onChange(it)
        }
    }

    override fun onStop() {
        super.onStop()
        // The adapter keeps its own auto-update registration, so only the empty-state text stops
        // following changes.
        exerciseLogs?.removeChangeListener(changeListener)
    }

    /**
     * With autoUpdate set to true, the base adapter observes the results and refreshes rows as
     * logs are added or removed.
     */
    class LogEntriesAdapter(context: Context, exerciseLogs: RealmResults<ExerciseLog>) : RealmRecyclerViewAdapter<ExerciseLog, ExerciseLogsAdapter.ExerciseLogViewHolder>(exerciseLogs, true) {

        /**
         * Day and month name only. The same text is both the heading and the key that groups rows
         * into days.
         */
        private val dateFormat = SimpleDateFormat("dd. MMMM", Locale.getDefault())
        val timeAgo = TimeAgo(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseLogViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_log_history, parent, false)
            return ExerciseLogViewHolder(view)
        }

        override fun onBindViewHolder(holder: ExerciseLogViewHolder, position: Int) {
            val log = getItem(position) ?: return

            val thisDate = dateFormat.format(log.date)
            // Results are sorted newest first, so the logs of one day are adjacent. With one day
            // at positions 0 and 1 and an earlier day at 2, headings appear at 0 and 2 only.
            val shouldDisplayHeading: Boolean = if (position == 0) {
                true
            } else if ((position - 1) >= 0) {
                val prevReadEntry = getItem(position - 1)
                thisDate != dateFormat.format(prevReadEntry!!.date)
            } else {
                false
            }


            // Both branches set the visibility, because a recycled holder may still show a header
            // from another position.
            if (shouldDisplayHeading) {
                holder.itemView.findViewById<TextView>(R.id.sectionHeader).text = thisDate
                holder.itemView.findViewById<FrameLayout>(R.id.frameSectionHeader).visibility = View.VISIBLE

                val textTimeAgo = holder.itemView.findViewById<TextView>(R.id.textTimeAgo)
                // The relative time is set only together with a heading, so it describes the first
                // log under that heading.
                textTimeAgo.text = timeAgo.timeAgo(log.date)
            } else {
                holder.itemView.findViewById<FrameLayout>(R.id.frameSectionHeader).visibility = View.GONE
            }

            holder.itemView.findViewById<TextView>(R.id.textLogSummary).text = this.buildSummary(log)
        }


        private fun buildSummary(log: ExerciseLog): String {

            // Build label depending on the category
            return when (log.category) {

                ExerciseCategory.CARDIO -> {
                    "${log.duration} ${AppUtils.timeUnitLabel}, ${log.distance.toStrippedString()} ${AppUtils.distanceUnitLabel}"
                }
                ExerciseCategory.REPS -> {
                    "${log.reps}"
                }
                ExerciseCategory.DURATION -> {
                    "${log.duration} ${AppUtils.timeUnitLabel}"
                }
                else -> {
                    "${log.reps} \u00d7 ${log.weight.toStrippedString()} ${AppUtils.weightUnitLabel}"
                }
            }

        }
    }

    companion object {

        private val TAG = "ExerciseHistoryFragment"
        const val ARG_EXERCISE_ID = "exercise_id"

        /**
         * Keeping the id in the arguments lets a fragment the system recreates read the same id
         * back in loadExercisesLogs.
         */
        fun newInstance(exerciseId: Long): ExerciseHistoryFragment {
            val args = Bundle()
            args.putLong(ARG_EXERCISE_ID, exerciseId)
            val fragment = ExerciseHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
