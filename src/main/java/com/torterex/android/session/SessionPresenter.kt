/*
 * Drives an in-progress workout session through the SessionContract view. The constructor
 * registers itself with the view and looks up the session by id. If the lookup fails, it tells the
 * view, and workoutSession stays unset even though the other methods read it. Finishing stamps an
 * end time and shows the summary. Discarding deletes the session through cascadeDelete and returns
 * to the previous screen.
 */
package com.torterex.android.session

import android.text.format.DateUtils
import com.torterex.android.application.RealmManager
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutSession
import com.torterex.android.utils.cascadeDelete
import com.torterex.android.utils.hasLogs
import java.util.Date
import timber.log.Timber

class SessionPresenter(private val view: SessionContract.View, sessionId: Long) : SessionContract.Presenter {

  private lateinit var workoutSession: WorkoutSession
  private var workout: Workout? = null

  init {
    view.setPresenter(this)
    val session = RealmManager.findById(WorkoutSession::class.java, sessionId)
    if (session != null) {
      workoutSession = session
      workout = workoutSession.workout
    } else {
      view.showFailedToLoadSession()
    }
  }

  override fun start() {
    loadWorkoutExercises()
  }

  override fun loadWorkoutExercises() {
    Timber.d("Load exercises")

    // Nothing is shown when the session has no workout.
    val exercises = workoutSession.workout?.sortedWorkoutExercises
    if (exercises != null) {
      // Resume at the first exercise whose sets are not all logged yet
      var resumeFromPosition = 0
      for ((i, workoutExercise) in exercises.withIndex()) {
        // Only logs belonging to this session count, and logs from other sessions are filtered
        // out.
        val exerciseLogsForSession = workoutExercise.exerciseLogs.where().equalTo("session.id", workoutSession.id).findAll()
        // With 3 sets and 3 logs the loop moves on, and with 3 sets and 2 logs it resumes here. If
        // every exercise is complete, the position stays 0.
        if (workoutExercise.trainingSets.size != exerciseLogsForSession.size) {
          resumeFromPosition = i
          break
        }
      }
      view.showWorkoutExercises(exercises, workoutSession.id, resumeFromPosition)
    }
  }

  override fun removeWorkoutExercise(id: Long) {
  }

  override fun discardWorkoutSession() {
    // The view is told to leave only from the delete's callback.
    workoutSession.cascadeDelete {
      view.returnToPreviousScreen()
    }
  }

  override fun finishWorkoutSession() {
    // Realm objects can only be changed inside a transaction, so the end time is written here.
    RealmManager.getRealm().executeTransaction {
      workoutSession.end = Date()
    }

    view.showSummary()
  }

  override fun addExercises() {
    workoutSession.workout?.id?.let { workoutId ->
      view.showAddEditWorkoutExercisesUi(workoutId)
    }
  }

  override fun setRestTimer(duration: Int) {
  }

  override fun elapsedTimeString(): String {
    // isValid is false once the session has been deleted, for example after discarding, so the
    // text falls back to empty.
    return if (workoutSession.isValid) {
      val now = System.currentTimeMillis()
      // Milliseconds are truncated to whole seconds, so 90500 ms gives 90 and shows as 01:30.
      val elapsed = (now - workoutSession.start.time) / 1000

      DateUtils.formatElapsedTime(elapsed)
    } else {
      ""
    }
  }

  override fun hasExerciseLogs(): Boolean {
    return workoutSession.isValid && workoutSession.hasLogs()
  }
}
