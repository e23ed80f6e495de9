/*
 * Defines the session screen's two sides: SessionActivity implements View, and it calls Presenter
 * for the elapsed-time text, the log check before discarding, and finishing or discarding the
 * session.
 */
package com.torterex.android.session

import com.torterex.android.base.BasePresenter
import com.torterex.android.base.BaseView
import com.torterex.android.model.WorkoutExercise

import io.realm.RealmResults

/**
 * This specifies the contract between the view and the presenter.
 */
interface SessionContract {

    interface View : BaseView<Presenter> {

        fun showWorkoutExercises(workoutExercises: RealmResults<WorkoutExercise>,
                                 sessionId: Long,
                                 currentPosition: Int)

        fun showWorkoutExerciseRemoved(name: String)

        fun returnToPreviousScreen()

        fun showAddEditWorkoutExercisesUi(workoutId: Long)

        fun showSummary()

        fun showFailedToLoadSession()
    }

    interface Presenter : BasePresenter {

        /**
         * Polled once per second by the activity to refresh the duration text.
         */
        fun elapsedTimeString(): String

        fun setRestTimer(duration: Int)

        fun loadWorkoutExercises()

        fun addExercises()

        fun removeWorkoutExercise(id: Long)

        /**
         * When true, the activity asks for confirmation before discarding.
         */
        fun hasExerciseLogs(): Boolean

        fun discardWorkoutSession()

        fun finishWorkoutSession()
    }
}
