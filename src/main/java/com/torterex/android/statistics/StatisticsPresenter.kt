/*
 * Computes the statistics screen's figures from Realm and pushes them to the view. start runs an
 * async query for finished sessions. Each delivery rebuilds the count, total-time and average-time
 * rows and registers a fresh async query over all exercise logs. Each log delivery either shows
 * the empty state, or shows the chart, replaces the total-weight row and shows the most-logged
 * exercise. Both listeners write into one shared statItems list. onStop detaches both listeners
 * and needs start to have run, because sessions is assigned only there.
 */
package com.torterex.android.statistics

import android.content.Context
import android.support.v4.util.LongSparseArray
import android.text.format.DateUtils

import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.WorkoutSession
import com.torterex.android.session.StatItem
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.duration

import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * Loads the statistics from the data model and updates the UI ([StatisticsFragment]).
 */
class StatisticsPresenter(private val context: Context, private val mView: StatisticsContract.View) : StatisticsContract.Presenter {

    private lateinit var exerciseLogs: RealmResults<ExerciseLog>

    private lateinit var sessions: RealmResults<WorkoutSession>

    /**
     * Shared by both listeners: ids 0 to 2 come from sessions and id 4 from exercise logs.
     */
    private val statItems = mutableListOf<StatItem>()

    private val exerciseLogsChangeListener = RealmChangeListener<RealmResults<ExerciseLog>> { exerciseLogs -> processExerciseLogs(exerciseLogs) }

    private val sessionsChangeListener = RealmChangeListener<RealmResults<WorkoutSession>> { sessions -> processSessions(sessions) }

    /**
     * Maps an exercise id to the number of logs for it; it is cleared before each count.
     */
    private val sparseArray = LongSparseArray<Int>()

    init {
        mView.setPresenter(this)
    }


    override fun start() {
        loadData()
    }

    private fun loadData() {
        sessions = RealmManager.getRealm().where(WorkoutSession::class.java).equalTo("finished", true).findAllAsync()
        sessions.removeAllChangeListeners()
        sessions.addChangeListener(sessionsChangeListener)
    }

    private fun processSessions( sessions: RealmResults<WorkoutSession>) {
        var totalTime = 0
        sessions.forEach {
            totalTime += it.duration.toInt()
        }
        // Integer seconds, since formatElapsedTime takes seconds. Example: 3 sessions totalling
        // 3700 average 1233. With no sessions the average is 0, which avoids dividing by zero.
        val averageTime = if(sessions.size > 0) totalTime / sessions.size else 0

        // Number of workouts
        statItems.clear()
        // The clear above also drops the total-weight row; it returns when the log query below
        // delivers.
        statItems.add(StatItem(0, context.getString(R.string.stat_number_of_workouts), sessions.size.toString()))
        // Total session time
        statItems.add(StatItem(1, context.getString(R.string.stat_total_time), DateUtils.formatElapsedTime(totalTime.toLong())))

        // Average session time
        statItems.add(StatItem(2, context.getString(R.string.stat_average_time), DateUtils.formatElapsedTime(averageTime.toLong())))

        mView.showStatItems(statItems)

        // Listeners on the previous log query are removed first, so older results stop calling
        // processExerciseLogs.
        if (::exerciseLogs.isInitialized) exerciseLogs.removeAllChangeListeners()
        exerciseLogs = RealmManager.getRealm().where(ExerciseLog::class.java).findAllAsync()
        exerciseLogs.addChangeListener(exerciseLogsChangeListener)
    }

    private fun processExerciseLogs(exerciseLogs: RealmResults<ExerciseLog>) {
        // With no logs the view shows the empty state, and the weight row and favorite are left as
        // they were.
        if(exerciseLogs.isEmpty()) {
            mView.showNoStatsAvailable()
            return
        }
        mView.showMuscleDistribution(exerciseLogs)
        // Total weight lifted
        var totalWeight = 0.0
        exerciseLogs.forEach {
            totalWeight += it.weight
        }

        // Removing the old weight row keeps exactly one such row across repeated deliveries.
        statItems.removeAll { it.id == 4 }
        // The Double prints with a decimal point, for example "150.0" followed by the unit label.
        statItems.add(StatItem(4, context.getString(R.string.stat_total_weight), "$totalWeight ${AppUtils.weightUnitLabel}"))

        mView.showStatItems(statItems)

        // Favourite exercise
        getFavoriteExercise(exerciseLogs)
    }

    /**
     * Counts frequency of each exercise in the logs and displays the most frequent one
     * as the favorite.
     */
    private fun getFavoriteExercise(exerciseLogs: RealmResults<ExerciseLog>) {
        sparseArray.clear()
        exerciseLogs.forEach {  exerciseLog ->
            exerciseLog.exercise?.id?.let {
                // indexOfKey is negative when the id has not been counted yet.
                val containsKey = sparseArray.indexOfKey(it) >= 0
                if(containsKey) {
                    // The key's index is stored
                    val count = sparseArray[it]!!

                    // Increment the occurrence of that key
                    sparseArray.put(it, count + 1)
                } else {
                    // The key doesn't exist so we insert it and 1 as the occurrence
                    sparseArray.put(it, 1)
                }
            }
        }

        // -1 stays when no log has an exercise id.
        var favoriteExerciseId: Long = -1
        var count = 0

        (0 until sparseArray.size()).map { sparseArray.keyAt(it) }.forEach {
            // The strict comparison keeps the earliest key on ties. LongSparseArray keys are in
            // ascending order, so counts {3:2, 7:2, 9:1} pick exercise 3.
            if (sparseArray.get(it)!! > count) {
                favoriteExerciseId = it
                count = sparseArray.get(it)!!
            }
        }


        // Only a positive id triggers the lookup, so no favorite is shown when nothing was counted
        // or the winning id is 0.
        if(favoriteExerciseId > 0) {
            val exercise = RealmManager.findById(Exercise::class.java, favoriteExerciseId)
            mView.showFavoriteExercise(exercise)
        }
    }

    override fun onStop() {
        // The exercise logs are only queried once the sessions have loaded
        if (::exerciseLogs.isInitialized) {
            exerciseLogs.removeChangeListener(exerciseLogsChangeListener)
        }

        // sessions is lateinit, so this throws if start never ran.
        sessions.removeChangeListener(sessionsChangeListener)
    }

}
