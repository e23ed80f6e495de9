/*
 * Declares the per-exercise view and presenter pair: the presenter loads a workout exercise,
 * records and edits its logs and training sets, and exposes the latest measurement data, while the
 * view shows the exercise and its measure rows and reports when it is finished.
 */
package com.torterex.android.session

import com.torterex.android.base.BasePresenter
import com.torterex.android.base.BaseView
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.utils.MeasureData

import io.reactivex.Observable

interface SessionExerciseContract {

    interface View : BaseView<Presenter> {

        fun showExercise(workoutExercise: WorkoutExercise)

        fun showMeasureData(items: List<MeasureDataItem>)

        fun exerciseFinished(workoutExercise: WorkoutExercise)

    }

    interface Presenter : BasePresenter {

        fun stop()

        fun loadExercise(workoutExercise: WorkoutExercise)

        fun addTrainingSet()

        /**
         * Both measures are nullable, so a log may carry either, both or neither.
         */
        fun addExerciseLog(firstMeasure: Float?, secondMeasure: Float?)

        fun updateExerciseLog(id: Long, firstMeasure: Float?, secondMeasure: Float?)

        fun updateTrainingSet(trainingSetId: Long, reps: Int, weight: Float, max: Boolean)

        fun deleteTrainingSet(id: Long)

        fun deleteExerciseLogOrTrainingSet(position: Int)

        fun saveOrUpdate(item: MeasureDataItem)

        fun saveOrUpdate(adapterItems: List<MeasureDataItem>)

        /**
         * Returns an RxJava Observable, so callers subscribe to receive the data.
         */
        fun getLastMeasureData(): Observable<MeasureData>

    }
}
