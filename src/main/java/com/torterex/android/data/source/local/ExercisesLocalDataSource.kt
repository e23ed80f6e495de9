/*
 * Reads, saves and deletes Exercise records in the Realm obtained from RealmManager, and reports
 * query results through the ExercisesDataSource callbacks. Saves and single deletes run in
 * asynchronous transactions, while deleting all exercises runs synchronously. Deleting one
 * exercise first clears the WorkoutExercise entries that point at it.
 */
package com.torterex.android.data.source.local

import com.torterex.android.application.RealmManager
import com.torterex.android.data.source.ExercisesDataSource
import com.torterex.android.model.Exercise
import com.torterex.android.model.WorkoutExercise

class ExercisesLocalDataSource : ExercisesDataSource {
    override fun getExercises(callback: ExercisesDataSource.LoadExercisesCallback) {
        // The listener is removed once the results have loaded, so the callback is answered once.
        RealmManager.getRealm().where(Exercise::class.java).findAllAsync().addChangeListener { exercises ->
            exercises.removeAllChangeListeners()
            // An empty result is reported as onDataNotAvailable rather than passed on as an empty
            // list.
            if (!exercises.isEmpty()) {
                callback.onExercisesLoaded(exercises)
            } else {
                callback.onDataNotAvailable()
            }
        }
    }

    override fun getExercise(exerciseId: Long,
                             callback: ExercisesDataSource.GetExerciseCallback) {
        // Unlike getExercises, this query runs synchronously on the calling thread; both answer
        // exactly once.
        val exercise = RealmManager.getRealm().where(Exercise::class.java).equalTo("id", exerciseId).findFirst()
        if (exercise != null) {
            callback.onExerciseLoaded(exercise)
        } else {
            callback.onDataNotAvailable()
        }
    }

    override fun saveExercise(exercise: Exercise) {
        // insertOrUpdate replaces a stored exercise that has the same primary key or adds a new
        // one; the call returns before the write finishes.
        RealmManager.getRealm().executeTransactionAsync { realm ->
            realm.insertOrUpdate(exercise)
        }
    }

    override fun deleteAllExercises() {
        // This is a blocking transaction, so every Exercise is deleted by the time this method
        // returns.
        RealmManager.getRealm().executeTransaction { realm -> realm.delete(Exercise::class.java) }
    }

    override fun deleteExercise(exerciseId: Long) {
        RealmManager.getRealm().executeTransactionAsync { realm ->
            val exercise = realm.where(Exercise::class.java).equalTo("id", exerciseId).findFirst()
            // Workout entries that use this exercise are removed together with it
            val workoutExercises = realm.where(WorkoutExercise::class.java).equalTo("exercise.id",
                    exerciseId).findAll()
            // cascadeDelete runs on each entry while it is still valid, before the bulk delete
            // below removes the entries themselves.
            for (workoutExercise in workoutExercises) {
                workoutExercise.cascadeDelete()
            }
            workoutExercises.deleteAllFromRealm()
            exercise!!.deleteFromRealm()
        }
    }
}
