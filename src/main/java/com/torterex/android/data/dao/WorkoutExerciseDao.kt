package com.torterex.android.data.dao

import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.WorkoutExercise
import io.reactivex.Maybe
import io.realm.Realm
import io.realm.RealmResults

class WorkoutExerciseDao(
        realm: Realm) : BaseDao<WorkoutExercise>(realm) {

    /**
     * Searches only this exercise's own logs. firstElement takes the first loaded emission and
     * ignores later changes to the matching logs.
     */
    fun findExerciseLogsBySessionId(workoutExercise: WorkoutExercise, sessionId: Long): Maybe<RealmResults<ExerciseLog>> {
        return workoutExercise.exerciseLogs
                .where()
                .equalTo("session.id", sessionId)
                .findAllAsync()
                .asFlowable()
                .filter { it.isLoaded }
                .firstElement()
    }
}
