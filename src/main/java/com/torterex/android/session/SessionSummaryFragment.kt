/*
 * Shows one workout session loaded from Realm, with its plan and workout names, start and end
 * times, totals, notes and a muscle chart, and lets the user finish it, delete it, perform it
 * again or edit its times. newInstance stores the session id and a return-home flag in the
 * arguments. onCreateView reads the flag, and onViewCreated loads the session and attaches a
 * change listener. Whenever Realm reports the object as valid, that listener redraws the whole
 * screen through showSession. Time edits are written in Realm transactions, which fire the
 * listener again and refresh the view, and onDestroyView detaches the listener, so loadSession
 * must have run before the view is destroyed.
 */
package com.torterex.android.session

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.torterex.android.MainActivity
import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.WorkoutSession
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.DialogFactory
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.utils.cascadeDelete
import com.torterex.android.utils.get
import com.torterex.android.utils.duration
import com.torterex.android.utils.getLogs
import com.torterex.android.utils.visible
import com.torterex.android.views.MuscleDistributionChart
import io.realm.RealmChangeListener
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

class SessionSummaryFragment : Fragment() {

    /**
     * Assigned only in loadSession, so the menu callbacks and onDestroyView throw if they read it
     * before loadSession has run.
     */
    private lateinit var workoutSession: WorkoutSession
    /**
     * Read by exitSummary to decide whether leaving the screen also restarts MainActivity as the
     * root of a new task.
     */
    private var returnHomeOnAction = false
    /**
     * One adapter is kept for the fragment's lifetime, and showSession swaps its list on every
     * refresh.
     */
    private var sessionStatItemAdapter = FastItemAdapter<StatItem>()

    /**
     * Formats both date and time in the short style of the default locale.
     */
    private val dateFormatter = java.text.DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

    init {
        // Without this call the fragment's menu callbacks are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fragment created without arguments behaves as if the flag were false.
        returnHomeOnAction = arguments?.getBoolean(ARG_RETURN_HOME_ON_ACTION) ?: false
        return inflater.inflate(R.layout.fragment_session_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadSession uses view!!, so it has to run here and not in onCreateView, where the view
        // is still null.
        loadSession()

        setupRecyclers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener so a later change does not reach showSession, whose view!!
        // throws once the view is gone.
        workoutSession.removeChangeListener(realmChangeListener)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_session_summary, menu)

        // Finishing is offered only while the session is unfinished.
        menu?.findItem(R.id.action_finish)?.isVisible = !workoutSession.finished
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_finish -> {
                // Realm objects can be changed only inside a transaction, so the flag is set there
                // before the screen closes.
                RealmManager.getRealm().executeTransaction {
                    workoutSession.finished = true
                }

                exitSummary()

                true
            }
            R.id.action_delete -> {
                activity?.let {
                    // The session is deleted only after the user confirms, and with no activity
                    // nothing is shown or deleted.
                    DialogFactory.showConfirmDialog(it, R.string.action_delete, R.string.message_delete_session) {
                        deleteSession()
                    }
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupRecyclers() {
        view!!.findViewById<RecyclerView>(R.id.recyclerStatItems).adapter = sessionStatItemAdapter
    }

    private fun deleteSession() {
        // The screen is left from the callback passed to cascadeDelete, not directly after the
        // call.
        workoutSession.cascadeDelete {
            exitSummary()
        }
    }

    private fun exitSummary() {
        if (returnHomeOnAction) {
            val homeIntent = Intent(requireContext(), MainActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK removes the existing task, so MainActivity
                // becomes its only root, and this activity finishes in either case.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            startActivity(homeIntent)
        }

        activity?.finish()
    }

    private fun loadSession() {
        // Missing arguments fall back to id 0.
        val sessionId = arguments?.getLong(ARG_SESSION_ID) ?: 0L

        // Nothing is drawn here; the listener added next fills the view once Realm reports the
        // object.
        workoutSession = RealmManager.findByIdAsync(WorkoutSession::class.java, sessionId)
        workoutSession.addChangeListener(realmChangeListener)

        view!!.findViewById<Button>(R.id.buttonPerformAgain).setOnClickListener {
            // Perform again does nothing when the session has no workout.
            workoutSession.workout?.let {
                AppUtils.startOrResumeWorkout(requireContext(), it)
            }
        }
    }

    /**
     * This is a property initializer, so it exists from construction, before loadSession registers
     * it. It skips objects that are no longer valid, such as a session that has been deleted.
     */
    private val realmChangeListener = RealmChangeListener<WorkoutSession> {
        if (it.isValid) {
            showSession(it)
        }
    }

    /**
     * Opens a date dialog and then a time dialog, both preset from date, and calls onDateSet only
     * after both have been picked.
     */
    fun showDateTimePicker(date: Date, onDateSet: (Date) -> Unit) {
        DatePickerDialog(
            requireContext(), { _, year, month, dayOfMonth ->
                val cal = Calendar.getInstance()
                TimePickerDialog(
                    requireContext(), { _, hourOfDay, minute ->
                        // cleared first, so the picked minute starts at 0 seconds
                        cal.clear()
                        // month keeps the zero-based numbering that DatePickerDialog passes, which
                        // is the same numbering Calendar uses.
                        cal.set(year, month, dayOfMonth, hourOfDay, minute)
                        onDateSet(cal.time)
                    },
                    date[Calendar.HOUR_OF_DAY], date[Calendar.MINUTE],
                    android.text.format.DateFormat.is24HourFormat(requireContext())
                ).show()
            },
            date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH]
        ).show()
    }

    @SuppressLint("SetTextI18n")
    private fun showSession(session: WorkoutSession) {
        // Only the first plan linked to the workout is shown and used for navigation.
        val plan = session.workout?.workoutPlans?.firstOrNull()

        view!!.findViewById<TextView>(R.id.textPlanName).text = plan?.name ?: ""

        view!!.findViewById<TextView>(R.id.textWorkoutName).text = session.workout?.name ?: ""

        view!!.findViewById<Button>(R.id.buttonPerformAgain).visible = session.finished

        view!!.findViewById<TextView>(R.id.textStartTime).text = dateFormatter.format(session.start)
        // A session with no end shows an empty end time.
        view!!.findViewById<TextView>(R.id.textEndTime).text = java.lang.String.format(session.end?.let { dateFormatter.format(it) } ?: "", session.start)

        view!!.findViewById<TextView>(R.id.textStartTime).setOnClickListener {
            showDateTimePicker(session.start) { date ->
                RealmManager.getRealm().executeTransaction {
                    workoutSession.start = date
                    // Keeps start no later than end. Moving start to 18:00 when end is 17:00 also
                    // moves end to 18:00. A session with no end keeps none.
                    if (workoutSession.end != null && date > workoutSession.end) {
                        workoutSession.end = date
                    }
                }
            }
        }

        view!!.findViewById<TextView>(R.id.textEndTime).setOnClickListener {
            // With no end set, the picker opens at the current time.
            showDateTimePicker(session.end ?: Date()) { date ->
                RealmManager.getRealm().executeTransaction {
                    workoutSession.end = date
                    // Mirrors the start rule: setting end to 07:00 when start is 08:00 moves start
                    // back to 07:00 as well.
                    if (date < workoutSession.start) {
                        workoutSession.start = date
                    }
                }
            }
        }

        // Totals are recomputed from the logs on every change.
        calculateStats(session).let(sessionStatItemAdapter::setNewList)

        // Null or empty notes show the add-notes prompt in their place.
        if (session.notes.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.textNotes).text = getString(R.string.add_notes)
        } else {
            view!!.findViewById<TextView>(R.id.textNotes).text = session.notes
        }

        view!!.findViewById<MuscleDistributionChart>(R.id.chartMuscleDistribution).processExerciseLogs(session.getLogs())

        view!!.findViewById<CardView>(R.id.cardWorkout).setOnClickListener {
            // plan is captured when the screen is drawn, and the tap is ignored when the plan or
            // the workout is missing.
            if (plan == null || session.workout == null) return@setOnClickListener

            NavigationUtils.navigateToWorkout(requireContext(), plan.id, session.workout!!.id, plan.imageUrl)
        }
    }

    /**
     * Builds four items with fixed ids 0 to 3 in a fixed order: time, sets, weight, reps.
     */
    private fun calculateStats(session: WorkoutSession): List<StatItem> {
        val statItems = mutableListOf<StatItem>()

        statItems.add(
            StatItem(
                0,
                getString(R.string.stat_total_time),
                DateUtils.formatElapsedTime(session.duration)
            )
        )
        // Every log counts as a set, cardio included.
        statItems.add(StatItem(1, getString(R.string.stat_total_sets), session.getLogs().size.toString()))

        var weight = 0F
        var reps = 0

        // Cardio logs are left out of the weight and rep totals
        session.getLogs().forEach {
            when (it.category) {
                ExerciseCategory.CARDIO -> Unit
                else -> {
                    reps += it.reps
                    // Weight is added once per log and is not multiplied by reps, so logs of 10
                    // reps at 50 and 8 reps at 60 give a weight of 110 and 18 reps.
                    weight += it.weight
                }
            }
        }

        // The float total is printed as-is, followed by the app's weight unit label.
        statItems.add(StatItem(2, getString(R.string.stat_total_weight), weight.toString() + " " + AppUtils.weightUnitLabel))
        statItems.add(StatItem(3, getString(R.string.stat_total_reps), reps.toString()))

        return statItems
    }

    companion object {
        const val TAG = "SessionSummaryFragment"

        private const val ARG_SESSION_ID = "session_id"
        private const val ARG_RETURN_HOME_ON_ACTION = "returnHome"

        /**
         * Values go into the arguments Bundle, which is where onCreateView and loadSession read
         * them back.
         */
        fun newInstance(sessionId: Long, returnHomeOnAction: Boolean) =
            SessionSummaryFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_SESSION_ID, sessionId)
                    putBoolean(ARG_RETURN_HOME_ON_ACTION, returnHomeOnAction)
                }
            }
    }
}
