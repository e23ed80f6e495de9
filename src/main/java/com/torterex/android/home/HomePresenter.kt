/*
 * Drives the home screen from the current user's active workout plan, which the constructor reads
 * once and caches. Each call to start either sends the plan's workouts and a freshly computed
 * statistics summary to the view, or tells the view that no plan is selected. The summary is
 * rebuilt on every read of overallStats by walking the plan's workouts, their exercises and each
 * exercise's logs, then adding up the completed sessions.
 */
package com.torterex.android.home

import com.torterex.android.application.RealmManager
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.OverallStats
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.WorkoutSession
import com.torterex.android.utils.DateHelper
import com.torterex.android.utils.completedSessions
import com.torterex.android.utils.duration
import com.torterex.android.utils.weeksUntil

import io.realm.RealmResults

import java.util.Calendar
import java.util.Date

import timber.log.Timber

/**
 * Presenter for the home screen, which shows the workouts of the active workout plan together with some statistics.
 */
class HomePresenter(private val mView: HomeContract.View) : HomeContract.Presenter {

    private val user = RealmManager.getUser()
    private var activePlan: WorkoutPlan? = null

    /**
     * Returns statistics for the active [WorkoutPlan] as [OverallStats]
     */
    private val overallStats: OverallStats?
        get() {
            // With no active plan there is nothing to summarise, so the view gets null.
            val plan = activePlan ?: return null
            val planWorkouts = plan.workouts

            // Measure current progress in weeks
            val weeksProgress = if (user?.planStart != null) user?.planStart!!.weeksUntil(Date()) else 0
            val totalExerciseLogs = HashMap<Date, ArrayList<ExerciseLog>>()

            var volume = 0
            var reps = 0

            // Every log of every exercise in every workout of the plan is visited once. Each one
            // adds its reps and weight to the totals and is filed under its date with the time
            // removed.
            planWorkouts.forEach {
                val workoutExercises = it.sortedWorkoutExercises
                workoutExercises.forEach { workoutExercise ->
                    val logs = workoutExercise.exerciseLogs
                    logs.forEach { log ->
                        val day = DateHelper.removeTime(log.date)
                        if (!totalExerciseLogs.containsKey(day)) {
                            val dayLogs = ArrayList<ExerciseLog>()
                            dayLogs.add(log)
                            totalExerciseLogs[day] = dayLogs
                        } else {
                            totalExerciseLogs[day]?.add(log)
                        }
                        reps += log.reps
                        // Each log's weight is converted to Int before it is added, so any
                        // fractional part is lost on each log rather than only on the total.
                        volume += log.weight.toInt()
                    }
                }
            }

            val completedSessions: RealmResults<WorkoutSession> = plan.completedSessions
            var totalDurationSeconds: Long = 0
            for (session in completedSessions) {
                totalDurationSeconds += session.duration
            }

            Timber.d("Total: %s", requiredSessions(plan))

            // For example, 3 workouts over a duration of 4 means 12 sessions are needed, and 6
            // completed sessions give 50. If no sessions are needed, the Double division yields
            // Infinity, which is capped to 100 below, or NaN, which toInt turns into 0.
            val percentage = completedSessions.size.toDouble() / requiredSessions(plan) * 100
            var progress = percentage.toInt()
            // More completed sessions than required would push the value past 100, so it is
            // capped.
            if (progress > 100)
                progress = 100

            return OverallStats(plan.name,
                    reps,
                    volume,
                    progress,
                    totalDurationSeconds,
                    weeksProgress,
                    plan.duration
            )
        }

    init {
        // The view is given this presenter before any plan data is loaded.
        mView.setPresenter(this)
        if (user != null) {
            activePlan = user.activePlan
        } else {
            Timber.e("No User found in db")
        }
    }

    override fun start() {
        if (activePlan != null) {
            loadWorkouts()
            mView.showOverallStats(overallStats)
        } else {
            mView.showNoPlanSelected()
        }
    }

    override fun loadWorkouts() {
        // Callers must make sure a plan is active; start checks this before calling.
        val plan = activePlan!!
        mView.showWorkouts(plan.workouts)
    }

    private fun getWeekByDate(date: Date?): Int {
        if (date != null) {
            val cal = Calendar.getInstance()
            cal.time = date
            return cal.get(Calendar.WEEK_OF_YEAR)
        }
        return 1
    }

    private fun requiredSessions(plan: WorkoutPlan): Int {
        return plan.workouts.size * plan.duration
    }

}
